package unnamed;

public class Driver extends VehicleEntity implements Updatable2
{
	public int action;
	
	TurnController chaser;
	
	private byte state;

	public Wheel team;

	private boolean atNet;
	
	public boolean serving;

	public Driver teammate;

	private float steerGain = 3;

	public float speed = 45;

	public float chaseSpeed;

	public int attack;

	public int reach;

	public int power;

	public float rushReach;

	private float rushReachPerPower = 0.08f;

	public boolean mayTouch = true;

	private boolean touched;

	public int motion;

	public boolean onBall;
	
	public SlotTable trail;
	
	int hit5End = 200;
	int hit4Start = 800;
	int hit4End = 200;
	int hit6Start = 800;
	int hit6End = 350;
	int hit14Start = 800;
	int hit14End = 350;
	
	public byte strikeState;

	private SpriteNode head;
	
	private Quaternion rushTarget;

	public Quaternion offsetVector;

	public boolean onTarget;

	private byte formationStep;

	private FileHeader profile;

	private byte mode;

	private byte reactionStep;

	private byte settleStep = 0;
	
	byte supportStep;
	
	BallEntity ball = BallEntity.instance;
	
	public byte serveStep;
	
	public Driver()
	{
		controller = this;
		rushTarget = new Quaternion();
		offsetVector = new Quaternion();
	}

	public void initialize(FileHeader profile, int index)
	{
		this.profile = profile;

		if (!StoryScreen.lowDetail)
		{
			if (this.trail == null)
			{
				this.trail = new SlotTable(this);
			}
		}

		int pace = profile.firstAttribute;
		int attack = profile.secondAttribute;
		int reach = profile.thirdAttribute;
		int power = profile.fourthAttribute;

		// pace 50 gives 35 + 5 = 40.
		this.speed = 35.0F + pace * 0.1F;

		this.attack = attack;

		this.reach = reach;

		this.power = power;

		// The rush reach grows with power: power 100 gives 100 * 0.08 + 17 = 25.
		this.rushReach = this.power * this.rushReachPerPower + 17.0F;

		Actor.assignFrameSet(this, StoryScreen.girlModelPaths[GameScene.instance.matchInfo.clothIndices[index]]);
		this.flags |= 0x1;
		this.flags |= 0x38;
		this.flags |= 0x100;

		this.frameSet.setRenderFlags(12);
		
		this.head = new SpriteNode(this);
		Actor.assignFrameSet(this.head, StoryScreen.headModelPaths[profile.headIndex]);
		this.head.frameSet.setRenderFlags(12);
		this.head.flags |= 0x1;
		this.head.flags |= 0x38;
		this.head.flags |= 0x100;
		
		this.chaser = (TurnController) this.mover;
	}

	public final Sensor createMover()
	{
		chaser = new TurnController(this);
		return chaser;
	}

	public void lineUp()
	{
		this.loadMotion(this.motion);

		if (this.serving)
		{
			setTranslation(Vehicle.startPoint(this.team.side));

			this.playSequence(1);

			BallEntity.instance.rest();
			BallEntity.instance.setOwner(this);

			BallEntity.instance.parent = this;

			this.onBall = true;
			this.team.ballOnSide = true;
			this.team.opponent.ballOnSide = false;
		}
		else
		{
			if (this.atNet)
			{
				Vec3Math.tempA.values[0] = this.team.side * 48.0F;
				Vec3Math.tempA.values[1] = 0;
				Vec3Math.tempA.values[2] = -15;

				setTranslation(Vec3Math.tempA);
			}
			else
			{
				Vec3Math.tempA.values[0] = this.team.side * 48.0F;
				Vec3Math.tempA.values[1] = 0;
				Vec3Math.tempA.values[2] = 15;

				setTranslation(Vec3Math.tempA);
			}

			this.playSequence(10);
			// -1 matches no update case, so the player idles until the state is set again.
			this.state = -1;
		}
	}

	public final void startFormation()
	{
		this.state = 7;
		this.formationStep = 0;
	}

	protected void updateFormation()
	{
		switch (this.formationStep)
		{
			case 0:
				if (!this.serving)
				{
					Quaternion point;
					
					if (this.atNet)
					{
						point = Vehicle.setPointForLane(5, this.team.side, Vec3Math.tempA);
					}
					else
					{
						point = Vehicle.setPointForLane(10, this.team.side, Vec3Math.tempA);
					}

					this.offsetVector.copyFrom(point);

					this.playSequence(13);

					// Aim the movement sensor at the formation point
					Sensor moveSensor = this.mover;

					moveSensor.speed = 7.2000003F;
					float distance = moveSensor.entity.measureFrom(this.offsetVector);
					moveSensor.direction.copyFrom(moveSensor.entity.orientation);
					moveSensor.target.copyFrom(this.offsetVector);
					moveSensor.target.values[3] = distance;
					moveSensor.travelled = 0.0F;

					// A negligible distance leaves nothing to walk, so the sensor is stopped
					// instead of set to state 3.
					if (Vec3Math.isNearZero(distance))
					{
						moveSensor.speed = 0.0F;
						moveSensor.moveState = 0;
					}
					else
					{
						moveSensor.moveState = 3;
					}
				}

				// The step moves on even when serving, so the server waits in step 1 too.
				this.formationStep = 0x1;
				break;

			case 1:
				if (this.hasArrived() == true)
				{
					this.playSequence(0);
					this.formationStep = 2;
				}
				break;
		}
	}

	public void updateMatch()
	{
		switch (this.state)
		{
			case 0:
				this.takePlace();
				break;

			case 1:
				break;

			case 5:
				this.updateReplay();
				break;

			case 2:
				this.updatePlay();
				break;

			case 3:
				this.updateReaction();
				break;
				
			case 6:
				this.lineUp();
				break;

			case 7:
				this.updateFormation();
				break;
				
			case 8:
				this.updateSettling();
				break;
				
			case 4:
				break;

			default:
				break;
		}
	}

	// Replays the next recorded trail entry
	public void updateReplay()
	{
		if (this.trail == null)
			return;

		final int count = 70;

		// Playback reads the ring starting just after head; head + playback is wrapped into the
		// 70-slot ring.
		int slot = MathUtils.wrapIndex(this.trail.count + this.trail.head, count);
		
		PendingQueues entry = this.trail.entries[slot];

		if (entry != null)
		{
			entry.owner.setTranslation(entry.position);
			entry.owner.face(entry.orientation);
			if (entry.sequenceChanged == true)
			{
				entry.owner.playSequence(entry.sequence);
			}
		}

		this.trail.count++;

		// Speed comes from the entry at head, not the replayed entry, and is scaled by 40 over the
		// loop sleep time; a sleepMillis of 0 would throw on this integer division.
		int entrySpeed = this.trail.entries[this.trail.head].speedScale;

		this.speedScale = (entrySpeed * 40) / (int) GameLoop.sleepMillis;

		// After more than 70 steps the whole ring has been replayed, so the player returns to
		// normal play.
		if (this.trail.count > count)
		{
			this.endAction();
		}
	}

	public void startSettling()
	{
		this.chaser.reset();
		
		this.state = 8;
		this.settleStep = 0x0;
	}
	
	public final boolean isSettled()
	{
		if(settleStep == 1)
			return true;
		else
			return false;
	}

	public void updateSettling()
	{
		switch (this.settleStep)
		{
		case 0:
			if (((this.statusFlags & 0x4) == 0 ? 0 : 1) == 0)
			{
				if (!this.isEndFrame())
					return;

				if (this.currentSequence == 16)
				{
					this.playSequence(17);
					return;
				}
			}

			this.playSequence(10);
			
			this.settleStep = 0x1;
			break;
		}
	}

	public void updateReaction()
	{
		switch (this.reactionStep)
		{
			case 0:
				if (GameScene.instance.camera.level < -20.0F)
				{
					// The player at the net waits until the teammate's cheer or mope is far enough
					// along.
					if (this.atNet && !this.teammateReacted())
					{
						return;
					}

					if (this.team.wonPoint)
					{
						this.playSequence(21);
					}
					else
					{
						this.playSequence(20);
					}

					this.reactionStep = -1;
				}
				break;
		}
	}

	private boolean teammateReacted()
	{
		if (this.teammate.currentSequence == 21)
		{
			if (this.teammate.frameTick > 600)
			{
				return true;
			}
		}
		else if (this.teammate.currentSequence == 20)
		{
			if (this.teammate.frameTick > 520)
			{
				return true;
			}
		}

		return false;
	}

	public void updatePlay()
	{
		switch (this.action)
		{
			case -1:
				if (this.currentSequence == 16 && this.isEndFrame() == true)
				{
					this.playSequence(17);
				}
				else if (this.isEndFrame() == true)
				{
					this.endAction();
				}
				break;

			case 0:
				this.enterRally();
				break;

			case 1:
				this.updateReady();
				break;

			case 9:
				this.updateServeRun();
				break;

			case 2:
				this.updateWalk();
				break;

			case 7:
				switch(this.strikeState)
				{
					case 1:
						// The ball can only be blocked during frames 121 to 319 of the block
						// sequence.
						if (this.frameTick > 120 && this.frameTick < 320)
						{
							BallEntity ball = GameScene.instance.ball;

							Vec3Math.subtract(this.position, ball.position, MatrixTransform.scratch);

							// A block needs both within 18 of the net in x, not on opposite sides
							// of it, close in z and y, x within the side-scaled margin, and the
							// teammate not in action 3.
							if (!(MathUtils.absValue(this.position.values[0]) > 18.0F)
									&& !(MathUtils.absValue(ball.position.values[0]) > 18.0F)
									&& (!(this.position.values[0] < 0.0F) || !(ball.position.values[0] > 0.0F))
									&& (!(this.position.values[0] > 0.0F) || !(ball.position.values[0] < 0.0F))
									&& MathUtils.absValue(MatrixTransform.scratch.values[2]) < 5.0F
									&& MatrixTransform.scratch.values[1] < 52.17F
									&& MathUtils.isInRange(ball.position.values[0], this.position.values[0], 5 * this.team.side)
									&& this.teammate.action != 3)
							{
								GameScene.instance.ball.setOwner(this);

								BallEntity owned = GameScene.instance.ball;
								owned.blockBack();
								owned.startFlight();

								this.finishTouch();
								this.speedScale = 1024;
								this.strikeState = 2;
								break;
							}

							if (this.noneTouched())
							{
								this.teammate.onBall = true;
								this.onBall = false;
								this.team.ballClaimed = true;
								break;
							}

							if (this.teammate.touched)
							{
								this.onBall = true;
								this.mayTouch = true;
								break;
							}

							this.onBall = false;
							this.mayTouch = false;
						}
						break;
				}

				if (this.isEndFrame() == true)
				{
					this.endAction();
				}
				break;

			case 3:
				switch(this.strikeState)
				{
					case 1:
						if (BallEntity.instance.flightKind != this.currentSequence)
						{
							this.onTarget = false;
						}

						if (this.frameTick <= 120 || GameScene.instance.ball.owner == null)
						{
							break;
						}

						// Frame is pinned to 160 so the follow-through plays from the same point
						// whether or not the bump hits.
						this.setSequence(this.currentSequence, 160);

						if (this.onTarget == true)
						{
							this.earnCoins();
							GameScene.instance.ball.setOwner(this);
							GameScene.instance.ball.bumpPass(this.currentSequence);
							this.finishTouch();
						}
						else
						{
							this.setSequence(0x4, this.frameTick);
						}

						this.strikeState = 2;
						this.speedScale = 1024;
						break;
				}

				if (this.isEndFrame() == true)
				{
					if (this.currentSequence == 18)
					{
						this.playSequence(19);
					}
					else
					{
						this.endAction();
					}
				}
				break;
				
			case 4:
				this.updateSpike();
				break;

			case 5:
				if (this.isEndFrame() == true)
				{
					this.serving = false;
					this.onBall = false;
					this.endAction();
				}
				break;
				
			case 6:
				switch(this.strikeState)
				{
				case 1:
					if (this.frameTick <= 280 || GameScene.instance.ball.owner == null)
						break;

					this.setSequence(this.currentSequence, 320);

					if (this.onTarget)
					{
						GameScene.instance.ball.setOwner(this);
						GameScene.instance.ball.setPass(this.currentSequence);
						this.finishTouch();
					}

					this.speedScale = 1024;
					this.strikeState = 2;
					
					break;
				}

				if (this.isEndFrame() == true)
				{
					this.endAction();
				}
				break;
				
			case 8:
				this.updateRush();
				break;
		}

		if (this.trail != null)
		{
			this.recordTrail(this.trail);

			BallEntity ball;

			// Only the player whose profile is the user's (player1) also advances the ball's
			// trail, so the ball is recorded once per tick.
			if (GameScene.instance.matchInfo.player1.id == this.profile.id
					&& (ball = GameScene.instance.ball).trail != null)
			{
				SlotTable ballTrail = ball.trail;

				ballTrail.head += 1;
				ballTrail.head = MathUtils.wrapIndex(ballTrail.head, 70);

				Quaternion point = ballTrail.slots[ballTrail.head];

				if (point != null)
				{
					point.copyFrom(ballTrail.owner.position);
				}
				else
				{
					point = new Quaternion();
					ballTrail.slots[ballTrail.head] = point;
					point.copyFrom(ballTrail.owner.position);
				}
			}
		}
	}

	// Records the current pose into the trail ring buffer for the replay
	private void recordTrail(SlotTable table)
	{
		final int count = 70;
		
		// Head is advanced before writing, so it always points at the newest entry, the one
		// updateReplay and startReplay read relative to.
		table.head++;
		table.head = MathUtils.wrapIndex(table.head, count);
		
		PendingQueues entry = table.entries[table.head];
		
		if (entry != null)
		{
			entry.setPosition(this.position);
			entry.setOrientation(this.orientation);

			entry.sequence = this.currentSequence;
			entry.speedScale = this.speedScale;

			if (this.currentSequence != table.lastSequence)
			{
				entry.sequenceChanged = true;
			}
			else
			{
				entry.sequenceChanged = false;
			}
		}
		else
		{
			// A new entry keeps its initial speedScale; only reused entries copy the current one.
			entry = new PendingQueues(this);

			entry.setPosition(this.position);
			entry.setOrientation(this.orientation);

			entry.sequence = this.currentSequence;
			table.entries[table.head] = entry;

			if (this.currentSequence != table.lastSequence)
			{
				entry.sequenceChanged = true;
			}
		}

		// Stored after the compare so the next record flags a change only when the sequence
		// differs from this one.
		table.lastSequence = this.currentSequence;
	}

	public final void startReaction()
	{
		this.chaser.reset();

		this.state = 3;
		this.reactionStep = 0;
	}

	public final void startPlay()
	{
		this.speedScale = 1024;
		this.state = 2;
		this.action = 0;
	}

	public void startWalk(int index)
	{
		this.playSequence(index);

		this.action = 2;
	}

	public final void startServe(int index)
	{
		GameScene.instance.ball.setOwner(this);

		GameScene.instance.ball.parent = this;

		if (this.isMotionLoaded(this.motion) == false)
		{
			this.loadMotion(this.motion);
		}

		this.playSequence(index);
		GameScene.instance.ball.kick(index);

		this.action = 5;
	}

	public void startSpike(int index)
	{
		if (this.isMotionLoaded(this.motion) == false)
		{
			this.loadMotion(this.motion);
		}

		GameScene.instance.camera.reset();

		this.playSequence(index);

		this.action = 4;
		this.strikeState = 1;
	}

	public final void startBlock()
	{
		if (this.isMotionLoaded(this.motion) == false)
		{
			this.loadMotion(this.motion);
		}

		this.playSequence(7);

		this.action = 7;
		this.strikeState = 1;
	}

	public final void startLineUp(boolean mirror, boolean launch)
	{
		this.atNet = mirror;
		this.serving = launch;

		this.resetTouch();

		this.state = 6;
	}

	public final void startPlacing(boolean mirror, boolean launch)
	{
		this.atNet = mirror;
		this.serving = launch;

		this.resetTouch();

		this.state = 0;
	}

	public void releaseReferences()
	{
		super.releaseReferences();

		this.ball = null;
		this.team = null;
		this.teammate = null;
		
		if (this.trail != null)
		{
			this.trail.clearSlots();
			this.trail = null;
		}

		this.head.releaseReferences();
		this.head = null;

		this.rushTarget.values = null;
		this.rushTarget = null;
		
		if(this.chaser != null)
			this.chaser = null;

		this.offsetVector.values = null;
		this.offsetVector = null;
		if (this.profile != null)
		{
			this.profile = null;
		}
	}

	public void enterRally()
	{
		if (this.serving == false)
		{
			this.playSequence(0);

			this.action = 1;
		}
		else
		{
			if ((this instanceof ShadowPlayer) != true)
			{
				this.action = 9;
				this.serveStep = 0;
			}
			else
			{
				this.action = 1;
			}
			
			this.serveStep = 0;
		}
	}

	public void takePlace()
	{
		this.chaser.reset();
		this.loadMotion(this.motion);

		if (this.serving == true)
		{
			Quaternion startPoint = Vehicle.startPoint(this.team.side);
			setTranslation(startPoint);

			this.playSequence(1);

			BallEntity.instance.rest();
			BallEntity.instance.setOwner(this);

			BallEntity.instance.parent = this;
			this.onBall = true;
			this.team.ballOnSide = true;
			this.team.opponent.ballOnSide = false;
		}
		else
		{
			Quaternion formation;
			if (this.atNet == true)
			{
				formation = Vehicle.setPointForLane(5, this.team.side, Vec3Math.tempA);
				setTranslation(formation);
			}
			else
			{
				formation = Vehicle.setPointForLane(10, this.team.side, Vec3Math.tempA);
				setTranslation(formation);
			}

			this.playSequence(0);
		}

		this.state = 1;
	}
	
	public void updateReady()
	{
		return;
	}
	
	public void updateWalk()
	{
		return;
	}

	public void startReplay()
	{
		SlotTable table = this.trail;
		
		// The slot after head is the oldest entry, the first one replay reads; marking it changed
		// makes replay start by playing its motion.
		int index = MathUtils.wrapIndex(table.head + 1, 70);
		
		PendingQueues entry = table.entries[index];
		
		if(entry != null)
		{
			entry.sequenceChanged = true;
		}

		this.state = 5;
	}

	public final void endMatch()
	{
		this.playSequence(10);

		this.state = 4;
	}

	public final void playSequence(int index)
	{
		// Replaying the current sequence is skipped so its animation does not restart; the
		// head is kept on the same sequence.
		if (this.currentSequence == index)
		{
			return;
		}

		super.playSequence(index);

		if (this.head != null)
		{
			this.head.playSequence(index);
		}

		// setSequence, unlike playSequence, always applies, even for the current sequence, so a
		// frame can be jumped to.
		this.currentSequence = index;
	}

	public final void setSequence(int index, int startTick)
	{
		super.setSequence(index, startTick);

		if (this.head != null)
		{
			this.head.setSequence(index, startTick);
		}

		this.currentSequence = index;
	}

	public final void endAction()
	{
		this.chaser.reset();

		if (this.serving)
		{
			this.playSequence(1);
		}
		else
		{
			this.playSequence(0);
		}

		this.action = 1;
	}

	public void startRandomServe()
	{
		return;
	}

	public void limitMove(Aim aim)
	{
		float length = Vec3Math.lengthSquared(this.velocity);
		
		if(Vec3Math.isNearZero(length))
		{
			return;
		}
		
		if(this.serving)
		{
			// While serving, x must stay between 30 and 70 from the net and z within 25;
			// leaving the band cancels that axis and serves (startRandomServe).
			if(MathUtils.absValue(this.position.values[0] + this.velocity.values[0]) < 30)
       	    {
				this.velocity.values[0] = 0;
				this.startRandomServe();
       	    }
			else if(MathUtils.absValue(this.position.values[0] + this.velocity.values[0]) > 70)
			{
				this.velocity.values[0] = 0;
				this.startRandomServe();
			}
			
			if(MathUtils.absValue(this.position.values[2] + this.velocity.values[2]) > 25)
           	{
				this.velocity.values[2] = 0;
				this.startRandomServe();
           	}
		}
		else
		{
			// Otherwise the band is 8 to 75 in x and 25 wider in z, without the serve.
			if(MathUtils.absValue(this.position.values[0] + this.velocity.values[0]) < 8)
       	    {
				this.velocity.values[0] = 0;
       	    }
			else if(MathUtils.absValue(this.position.values[0] + this.velocity.values[0]) > 75)
			{
				this.velocity.values[0] = 0;
			}
			
			if(MathUtils.absValue(this.position.values[2] + this.velocity.values[2]) > 50)
           	{
				this.velocity.values[2] = 0;
           	}
		}
	}

	public final void update()
	{
		final int gameState = GameScene.instance.matchInfo.gameMode;
		if(gameState == 0 || gameState == 1)
		{	
			this.updateMatch();
		}
		else if(gameState == 2)
		{
			this.updateTraining();
		}
	}

	public void updateTraining()
	{}

	public final boolean isMotionLoaded(int motion)
	{
		if (motion == this.animationSet.id)
		{
			return true;
		}

		return false;
	}

	public final boolean takesBall()
	{
		if (this.mayTouch == false)
		{
			return false;
		}
		
		// If the teammate may not touch the ball, this player takes it by default.
		if(this.teammate.mayTouch == false)
		{
			this.teammate.mayTouch = false;
			return true;
		}

		Quaternion point = BallEntity.instance.landing;

		int ballFlags = Vehicle.classifyPoint(point);

		int ownFlags = Vehicle.classifyPoint(this.position);

		int teammateFlags = Vehicle.classifyPoint(this.teammate.position);

		// When this player's lane shares a bit with the landing lane, it takes the ball if the
		// teammate's shares none, or by being no farther in the XZ plane; ties favour this player.
		if ((ballFlags & ownFlags) != 0)
		{
			if ((teammateFlags & ballFlags) == 0)
			{
				this.teammate.mayTouch = false;
				return true;
			}
			
			if(Vec3Math.distanceSquaredXZ(this.position, point) <=
					Vec3Math.distanceSquaredXZ(this.teammate.position, point))
			{
				this.teammate.mayTouch = false;
				return true;
			}
		}
		else if ((ballFlags & ownFlags) == 0 && (ballFlags & teammateFlags) == 0
				&& Vec3Math.distanceSquaredXZ(this.position, point) <= 
					Vec3Math.distanceSquaredXZ(this.teammate.position, point))
		{
			this.teammate.mayTouch = false;
			return true;
		}
		
		return false;
	}

	/**
	 * After a touch: the teammate may touch the ball next, this player not; bothTouched and
	 * noneTouched read these flags.
	 */
	public final void finishTouch()
	{
		this.mayTouch = false;
		this.teammate.mayTouch = true;

		this.touched = true;
		this.team.ballClaimed = false;
		this.onBall = false;
	}

	public final void resetTouch()
	{
		this.mayTouch = true;

		this.touched = false;
		this.onBall = false;
	}

	public final void loadMotion(int index)
	{
		super.loadMotion(index);

		if (this.head != null)
		{
			this.head.loadMotion(index);
		}
	}

	public final void setMode(byte newMode)
	{
		if (this.mode == newMode)
		{
			return;
		}

		this.mode = newMode;
		// mode always ends as 0, so draw always draws the base actor.
		this.mode = 0;
	}

	public void draw(RenderContext context)
	{
		if (this.mode == 0)
		{
			super.render(context);
		}

		if (this.head != null)
		{
			this.head.render(context);
		}
	}

	public final boolean isAtOffsetPoint()
	{
		this.updateOffsetPoint();
		
		float distance = Vec3Math.distanceSquaredXZ(this.offsetVector, this.position);

		// Compares squared distance, so the threshold is a radius of about 2.24.
		if (distance <= 5)
		{
			return true;
		}

		return false;
	}

	public final boolean tryHit(long timeLeft, int motion)
	{
		long start = 0;
		long end = 0;
		float distance = 0;
		
		switch (motion)
		{
			case 4:
			case 18:
				start = hit4Start;
				end = hit4End;
				distance = 400;
				break;

			case 5:
				start = 800;
				end = hit5End;
				distance = 800;
				break;

			case 6:
				start = hit6Start;
				end = hit6End;
				distance = 800;
				break;
				
			case 14:
				start = hit14Start;
				end = hit14End;
				distance = 700;
				break;
				
		}

		// Each shot has its own window of time left: start and end come from the per-shot hit
		// fields, and a shot with no case leaves both at 0, so this check fails.
		if (MathUtils.isBetweenExclusive(timeLeft, start, end) == true)
		{
			// Scale is distance over the time left in 1024 fixed point; e.g. distance 400 with
			// 500 left gives (0.8 * 1024) = 819. The time is never zero here because the
			// window check above excludes its bounds.
			this.speedScale = (int) ((distance / timeLeft) * 1024);
			this.onTarget = true;

			this.startHit(motion);

			return true;
		}

		// Outside the window but below its end, the hit still starts at normal speed with
		// onTarget false, only when the ball's flight is of kind 4, 5 or 6.
		if ((timeLeft < end) && (BallEntity.instance.flightKind == 4
					|| BallEntity.instance.flightKind == 6 || BallEntity.instance.flightKind == 5))
		{
			this.speedScale = 1024;
			this.onTarget = false;

			this.startHit(motion);

			return true;
		}
		else if ((this.onBall == false) || (this.mayTouch == false))
		{
			this.onTarget = false;
		}

		return false;
	}

	public void updateOffsetPoint()
	{
		switch (BallEntity.instance.flightKind)
		{
			case 4:
			case 18:
				Vec3Math.tempA.copyFrom(Vehicle.instance.bumpContact);
				break;

			case 5:
				Vec3Math.tempA.copyFrom(Vehicle.instance.setContact);
				break;

			case 6:
				Vec3Math.tempA.copyFrom(Vehicle.instance.spikeContact);
				break;

			case 14:
				Vec3Math.tempA.copyFrom(Vehicle.instance.feintContact);
				break;

			default:
				break;
		}

		float length = MathUtils.planarLength(Vec3Math.tempA);

		Vec3Math.subtractXZ(BallEntity.instance.landing, this.position, Vec3Math.tempB);

		float distance = MathUtils.planarLength(Vec3Math.tempB);

		// With the player on the target point there is no direction to scale, so the offset is
		// pushed along the team's side axis instead of dividing by zero.
		if (Vec3Math.isZero(distance) == true)
		{
			Vec3Math.tempB.setXyz(this.team.side, 0, 0);

			Vec3Math.scaleXZ(Vec3Math.tempB, length, Vec3Math.tempA);
		}
		else
		{
			Vec3Math.scaleXZ(Vec3Math.tempB, (length / distance), Vec3Math.tempA);
		}

		Vec3Math.addXZ(Vec3Math.tempA, BallEntity.instance.landing, this.offsetVector);

		// The offset point is kept on the ground plane.
		this.offsetVector.values[1] = 0;
	}

	public final void beginRush()
	{
		BallEntity ball = BallEntity.instance;

		Vec3Math.tempA.copyFrom(Vehicle.instance.rushContact);

		float length = MathUtils.planarLength(Vec3Math.tempA);

		Vec3Math.subtractXZ(ball.rushPoint, this.position, Vec3Math.tempB);

		float distance = MathUtils.planarLength(Vec3Math.tempB);

		this.onTarget = true;

		// Recomputed here with the same formula as initialize, e.g. power 100 gives 100 * 0.08 + 17
		// = 25.
		this.rushReach = this.power * this.rushReachPerPower + 17.0F;

		if (distance > this.rushReach)
		{
			this.onTarget = false;

			distance = this.rushReach;

			this.speedScale = 1024;
		}

		this.chaser.reset();
		
		// distance was clamped to rushReach above, which is at least 17 for non-negative power,
		// so the division only risks zero when power is negative.
		Vec3Math.scaleXZ(Vec3Math.tempB, (length / distance), Vec3Math.tempA);

		Vec3Math.addXZ(Vec3Math.tempA, BallEntity.instance.rushPoint, Vec3Math.tempA);

		Vec3Math.tempA.values[1] = 0;

		this.rushTarget.copyFrom(Vec3Math.tempA);

		int range;

		if ((this.onTarget) && (!Vec3Math.isNearZero(range = ball.timeToRushPoint())))
		{
			// 400 / range is integer division shifted into 1024 fixed point, so a range of 100
			// gives 4 << 10 = 4096 and any range above 400 gives 0.
			this.speedScale = (400 / range) << 10;
		}

		this.measureFrom(ball.rushPoint);

		this.playSequence(16);

		this.action = 8;
		this.strikeState = 1;

		if (!this.team.ballClaimed || !this.onBall)
		{
			this.onTarget = false;
		}
	}

	public void updateRush()
	{
		if ((this.currentSequence == 16) && (this.strikeState == 1))
		{
			BallEntity ball = BallEntity.instance;

			int range;

			if ((this.onTarget) && (!Vec3Math.isNearZero(range = ball.timeToRushPoint())))
			{
				this.speedScale = (400 / range) << 10;
			}

			if ((this.frameTick > 160) && (GameScene.instance.ball.owner != null))
			{
				this.setSequence(this.currentSequence, 160);

				float distance = MathUtils.distanceBetween(BallEntity.instance.rushPoint, this.position);

				if (distance > this.rushReach)
				{
					this.onTarget = false;
				}

				// The target x is forced at least 9 units onto this player's side, crossing
				// neither the net line nor the band within 8 of it.
				if (this.team.side == -1)
				{
					if (this.rushTarget.values[0] > -8)
					{
						this.rushTarget.values[0] = -9;
					}
				}
				else if (this.rushTarget.values[0] < 8)
				{
					this.rushTarget.values[0] = 9;
				}

				setTranslation(this.rushTarget);

				if (this.onTarget == true)
				{
					this.earnCoins();
					GameScene.instance.ball.setOwner(this);
					GameScene.instance.ball.rushReturn(this.currentSequence);
					this.finishTouch();
				}

				this.strikeState = 2;
				this.speedScale = 1024;
			}
		}

		if (this.isEndFrame() == true)
		{
			if (this.currentSequence == 16)
			{
				this.playSequence(17);
			}
			else
			{
				this.endAction();
			}
		}
	}

	public final void earnCoins()
	{
		// Computer players (ShadowActor) earn no coins.
		if ((this instanceof ShadowActor) == true)
		{
			return;
		}

		((VolleyballGameScreen) GameScene.instance.hud).applyCoins(this.currentSequence);
	}

	private void startHit(int motion)
	{
		switch (motion)
		{
			case 4:
			{
				this.measureFrom(BallEntity.instance.landing);

				int sequence = 4;

				if (this.onTarget)
				{
					if (this.team.side == -1)
					{
						MatrixTransform.scratch.setXyz(1, 0, 0);
					}
					else
					{
						MatrixTransform.scratch.setXyz(-1, 0, 0);
					}

					if (Vec3Math.dotXZ(this.orientation, MatrixTransform.scratch) > 0.8F)
					{
						sequence = 18;
					}
				}

				this.playSequence(sequence);
				BallEntity.instance.flightKind = sequence;
				this.action = 3;
				this.strikeState = 1;
				break;
			}
			case 5:
			{
				this.measureFrom(BallEntity.instance.landing);

				this.playSequence(5);
				this.action = 6;
				this.strikeState = 1;
				break;
			}
			case 6:
				this.startSpike(6);
				break;

			case 14:
				this.startSpike(14);
				break;
		}
	}

	public void updateServeRun()
	{
		return;
	}

	public void updateSpike()
	{
		if (this.strikeState == 1)
		{
			if (this.currentSequence == 6)
			{
				if (this.frameTick > 260 && GameScene.instance.ball.owner != null)
				{
					this.setSequence(6, 300);

					if (this.onTarget == true)
					{
						this.earnCoins();

						// t is the frame's position between 300 and 360 on the curve setting the
						// spike contact.
						float t = Vec3Math.inverseLerp(300, 360, this.frameTick);

						Vec3Math.bezierPoint(Vehicle.instance.spikeCurveStart, Vehicle.instance.spikeCurveControl, Vehicle.instance.spikeCurveEnd, t, Vec3Math.tempA);

						Vehicle.instance.spikeContact.copyFrom(Vec3Math.tempA);

						this.action = -1;

						GameScene.instance.ball.setOwner(this);
						GameScene.instance.ball.spike(this.currentSequence);
						this.finishTouch();
					}

					this.strikeState = 2;
					this.speedScale = 1024;
				}
			}
			else if (this.currentSequence == 14 && this.frameTick > 240 && GameScene.instance.ball.owner != null)
			{
				this.setSequence(14, 280);
				this.finishTouch();
				this.earnCoins();

				// Same as the spike path, but over frames 280 to 320 on the feint curve.
				float t = Vec3Math.inverseLerp(280, 320, this.frameTick);

				Vec3Math.bezierPoint(Vehicle.instance.feintCurveStart,
						Vehicle.instance.feintCurveControl, Vehicle.instance.feintCurveEnd, t, Vec3Math.tempA);

				Vehicle.instance.feintContact.copyFrom(Vec3Math.tempA);

				this.action = -1;

				GameScene.instance.ball.setOwner(this);
				GameScene.instance.ball.spike(this.currentSequence);
				this.finishTouch();

				this.strikeState = 2;
				this.speedScale = 1024;
			}
		}

		if (this.isEndFrame() == true)
		{
			this.action = 1;
		}
	}

	public final boolean bothTouched()
	{
		if (this.touched == true)
		{
			if ((this.teammate.touched) == true)
			{
				return true;
			}
		}

		return false;
	}

	public final boolean noneTouched()
	{
		if ((this.touched == false) && ((this.teammate.touched) == false))
		{
			return true;
		}

		return false;
	}

	public final void playMoveSequence()
	{
		Vec3Math.subtractXZ(this.position, BallEntity.instance.landing, Vec3Math.tempA);

		float alignment = Vec3Math.dotXZ(this.orientation, Vec3Math.tempA);

		// A negative dot means the player faces away from the target, choosing sequence 22 over 2.
		if (alignment < 0.0F)
		{
			this.playSequence(22);

			return;
		}

		this.playSequence(2);
	}

	public final boolean checkBlock()
	{
		boolean started = false;
		
		if((this.team.ballOnSide == false) && (this.serving == false)&& 
					(this.teammate.serving == false))
		{
			// Only the player nearer the net in x may block the nearer opponent's spike.
			if(MathUtils.absValue(this.position.values[0]) < 
						MathUtils.absValue(this.teammate.position.values[0]))
			{
				Driver spiker = this.team.opponentAt(0);

				if (spiker.action == 4 && spiker.currentSequence == 6)
				{
					if(MathUtils.absValue(spiker.position.values[2] - 
							this.position.values[2]) < 5)
					{
						this.chaser.reset();
						this.startBlock();
						started = true;
					}
				}
			}
		}
		
		return started;
	}
}
