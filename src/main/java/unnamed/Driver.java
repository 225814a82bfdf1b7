package unnamed;

public class Driver extends VehicleEntity implements Updatable2
{
	public int phase;
	
	TurnController chaser;
	
	private byte state;

	public Wheel track;

	private boolean mirrored;
	
	public boolean launched;

	public Driver rival;

	private float steerGain = 3;

	public float speed = 45;

	public float offset;

	public int posX;

	public int posY;

	public int posZ;

	public float brakeDistance;

	private float brakeRate = 0.08f;

	public boolean active2 = true;

	private boolean lapDone;

	public int motion;

	public boolean holding;
	
	public SlotTable trail;
	
	int bonus5End = 200;
	int bonus4Start = 800;
	int bonus4End = 200;
	int bonus6Start = 800;
	int bonus6End = 350;
	int bonus14Start = 800;
	int bonus14End = 350;
	
	public byte runState;

	private SpriteNode renderer;
	
	private Quaternion target;

	public Quaternion offsetVector;

	public boolean onTarget;

	private byte stage;

	private FileHeader controls;

	private byte mode;

	private byte waitState;

	private byte subPhase = 0;
	
	byte extra;
	
	BallEntity race = BallEntity.instance;
	
	public byte subState;
	
	public Driver()
	{
		controller = this;
		target = new Quaternion();
		offsetVector = new Quaternion();
	}

	public void initialize(FileHeader controls, int index)
	{
		this.controls = controls;

		if (!StoryScreen.lowDetail)
		{
			if (this.trail == null)
			{
				this.trail = new SlotTable(this);
			}
		}

		int pace = controls.count;
		int offset = controls.size;
		int reach = controls.stride;
		int power = controls.offset;

		// pace 50 gives 35 + 5 = 40.
		this.speed = 35.0F + pace * 0.1F;

		this.posX = offset;

		this.posY = reach;

		this.posZ = power;

		// Reach before braking grows with power: power 100 gives 100 * 0.08 + 17 = 25.
		this.brakeDistance = this.posZ * this.brakeRate + 17.0F;

		Actor.assignFrameSet(this, StoryScreen.girlModelPaths[GameScene.instance.matchInfo.clothIndices[index]]);
		this.flags |= 0x1;
		this.flags |= 0x38;
		this.flags |= 0x100;

		this.frameSet.setFrame(12);
		
		this.renderer = new SpriteNode(this);
		Actor.assignFrameSet(this.renderer, StoryScreen.headModelPaths[controls.flags]);
		this.renderer.frameSet.setFrame(12);
		this.renderer.flags |= 0x1;
		this.renderer.flags |= 0x38;
		this.renderer.flags |= 0x100;
		
		this.chaser = (TurnController) this.controller2;
	}

	public final Sensor createController()
	{
		chaser = new TurnController(this);
		return chaser;
	}

	public void beginLaunch()
	{
		this.loadMotion(this.motion);

		if (this.launched)
		{
			Quaternion startPoint = Vehicle.startPoint(this.track.side);
			setTranslation(startPoint);

			this.playSequence(1);

			BallEntity.instance.rest();
			BallEntity.instance.setOwner(this);

			BallEntity.instance.parent = this;

			this.holding = true;
			this.track.ballOnSide = true;
			this.track.opponent.ballOnSide = false;
		}
		else
		{
			if (this.mirrored)
			{
				Vec3Math.tempA.values[0] = this.track.side * 48.0F;
				Vec3Math.tempA.values[1] = 0;
				Vec3Math.tempA.values[2] = -15;
				Quaternion offsetPoint = Vec3Math.tempA;

				setTranslation(offsetPoint);
			}
			else
			{
				Vec3Math.tempA.values[0] = this.track.side * 48.0F;
				Vec3Math.tempA.values[1] = 0;
				Vec3Math.tempA.values[2] = 15;
				Quaternion offsetPoint = Vec3Math.tempA;

				setTranslation(offsetPoint);
			}

			this.playSequence(10);
			// -1 matches no update case, so the driver idles until the state is set again.
			this.state = -1;
		}
	}

	public final void startStaging()
	{
		this.state = 7;
		this.stage = 0;
	}

	protected void onUpdateStage()
	{
		switch (this.stage)
		{
			case 0:
				if (!this.launched)
				{
					boolean mirror = this.mirrored;
					final int nearSlot = 5;
					final int index = 10;

					Quaternion point;
					
					if (mirror)
					{
						point = Vehicle.setPointForLane(nearSlot, this.track.side, Vec3Math.tempA);
					}
					else
					{
						point = Vehicle.setPointForLane(index, this.track.side, Vec3Math.tempA);
					}

					this.offsetVector.copyFrom(point);

					this.playSequence(13);

					// Aim the movement sensor at the formation point
					Sensor moveSensor = this.controller2;

					moveSensor.distance = 7.2000003F;
					float heading = moveSensor.shape.measureFrom(this.offsetVector);
					moveSensor.localPoint.copyFrom(moveSensor.shape.orientation);
					moveSensor.worldPoint.copyFrom(this.offsetVector);
					moveSensor.worldPoint.values[3] = heading;
					moveSensor.depth = 0.0F;

					// A negligible heading leaves nothing to turn, so the sensor is stopped
					// instead of set to mode 3.
					if (Vec3Math.isNearZero(heading))
					{
						moveSensor.distance = 0.0F;
						moveSensor.hitState = 0;
					}
					else
					{
						moveSensor.hitState = 3;
					}
				}

				// Stage moves on even when launched, so launched drivers wait in stage 1 too.
				this.stage = 0x1;
				break;

			case 1:
				if (this.hasArrived() == true)
				{
					this.playSequence(0);
					this.stage = 2;
				}
				break;
		}
	}

	public void stageUpdate()
	{
		switch (this.state)
		{
			case 0:
				this.loadFrame();
				break;

			case 1:
				break;

			case 5:
				this.updateSub();
				break;

			case 2:
				this.updateState();
				break;

			case 3:
				this.updateWait();
				break;
				
			case 6:
				this.beginLaunch();
				break;

			case 7:
				this.onUpdateStage();
				break;
				
			case 8:
				this.updateBonus();
				break;
				
			case 4:
				break;

			default:
				break;
		}
	}

	// Replays the next recorded trail entry
	public void updateSub()
	{
		if (this.trail == null)
			return;

		final int count = 70;

		// Playback reads the ring starting just after head; head + playback is wrapped into the
		// 70-slot ring.
		int a = MathUtils.wrapIndex(this.trail.count + this.trail.head, count);
		
		PendingQueues entry = this.trail.entries[a];

		if (entry != null)
		{
			MatrixTransform actor = entry.owner;
			Quaternion position = entry.pending;

			actor.setTranslation(position);
			entry.owner.setTarget(entry.ready);
			if (entry.active == true)
			{
				entry.owner.playSequence(entry.count);
			}
		}

		this.trail.count++;

		final int entrySpeed;
		
		// Speed comes from the entry at head, not the replayed entry, and is scaled by 40 over the
		// loop sleep time; a sleepMillis of 0 would throw on this integer division.
		entrySpeed = this.trail.entries[this.trail.head].index;

		this.speedScale = (entrySpeed * 40) / (int) GameLoop.sleepMillis;

		// After more than 70 steps the whole ring has been replayed, so the driver returns to
		// normal motion.
		if (this.trail.count > count)
		{
			this.updateTransform2();
		}
	}

	public void beginRaceLoop()
	{
		this.chaser.reset();
		
		this.state = 8;
		this.subPhase = 0x0;
	}
	
	public final boolean isSubDone()
	{
		if(subPhase == 1)
			return true;
		else
			return false;
	}

	public void updateBonus()
	{
		switch (this.subPhase)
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
			
			this.subPhase = 0x1;
			break;
		}
	}

	public void updateWait()
	{
		switch (this.waitState)
		{
			case 0:
				if (GameScene.instance.courtController.level < -20.0F)
				{
					// A mirrored driver waits until the rival's sequence is far enough along.
					if (this.mirrored && !this.rivalAhead())
					{
						return;
					}

					final int index = 20;
					final int index2 = 21;

					if (this.track.wonPoint)
					{
						this.playSequence(index2);
					}
					else
					{
						this.playSequence(index);
					}

					this.waitState = -1;
				}
				break;
		}
	}

	private boolean rivalAhead()
	{
		if (this.rival.currentSequence == 21)
		{
			if (this.rival.frameTick > 600)
			{
				return true;
			}
		}
		else if (this.rival.currentSequence == 20)
		{
			if (this.rival.frameTick > 520)
			{
				return true;
			}
		}

		return false;
	}

	public void updateState()
	{
		switch (this.phase)
		{
			case -1:
				if (this.currentSequence == 16 && this.isEndFrame() == true)
				{
					this.playSequence(17);
				}
				else if (this.isEndFrame() == true)
				{
					this.updateTransform2();
				}
				break;

			case 0:
				this.beginRunning();
				break;

			case 1:
				this.onEnterRace();
				break;

			case 9:
				this.onStateNine();
				break;

			case 2:
				this.onLeaveRace();
				break;

			case 7:
				switch(this.runState)
				{
					case 1:
						// The ball can only be taken during frames 121 to 319 of the bonus
						// sequence.
						if (this.frameTick > 120 && this.frameTick < 320)
						{
							BallEntity ball = GameScene.instance.ballController;

							Vec3Math.subtract(this.position, ball.position, MatrixTransform.identityAxis);

							// Takeover requires both within 18 of the centre in x, not on opposite
							// sides of it, close in z and y, x within the side-scaled margin, and
							// the rival not in phase 3.
							if (!(MathUtils.absValue(this.position.values[0]) > 18.0F)
									&& !(MathUtils.absValue(ball.position.values[0]) > 18.0F)
									&& (!(this.position.values[0] < 0.0F) || !(ball.position.values[0] > 0.0F))
									&& (!(this.position.values[0] > 0.0F) || !(ball.position.values[0] < 0.0F))
									&& MathUtils.absValue(MatrixTransform.identityAxis.values[2]) < 5.0F
									&& MatrixTransform.identityAxis.values[1] < 52.17F
									&& MathUtils.isInRange(ball.position.values[0], this.position.values[0], 5 * this.track.side)
									&& this.rival.phase != 3)
							{
								GameScene.instance.ballController.setOwner(this);

								BallEntity owned = GameScene.instance.ballController;
								owned.prepareServe();
								owned.loadFrame();

								this.endOvertake();
								this.speedScale = 1024;
								this.runState = 2;
								break;
							}

							if (this.isNotFinished())
							{
								this.rival.holding = true;
								this.holding = false;
								this.track.ballClaimed = true;
								break;
							}

							if (this.rival.lapDone)
							{
								this.holding = true;
								this.active2 = true;
								break;
							}

							this.holding = false;
							this.active2 = false;
						}
						break;
				}

				if (this.isEndFrame() == true)
				{
					this.updateTransform2();
				}
				break;

			case 3:
				switch(this.runState)
				{
					case 1:
						if (BallEntity.instance.currentAnim != this.currentSequence)
						{
							this.onTarget = false;
						}

						if (this.frameTick <= 120 || GameScene.instance.ballController.player == null)
						{
							break;
						}

						// Frame is pinned to 160 so the follow-through plays from the same point
						// whether or not the kick hits.
						this.setSequence(this.currentSequence, 160);

						if (this.onTarget == true)
						{
							this.recordRace();
							GameScene.instance.ballController.setOwner(this);
							GameScene.instance.ballController.throwBall(this.currentSequence);
							this.endOvertake();
						}
						else
						{
							this.setSequence(0x4, this.frameTick);
						}

						this.runState = 2;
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
						this.updateTransform2();
					}
				}
				break;
				
			case 4:
				this.updateRush();
				break;

			case 5:
				if (this.isEndFrame() == true)
				{
					this.launched = false;
					this.holding = false;
					this.updateTransform2();
				}
				break;
				
			case 6:
				switch(this.runState)
				{
				case 1:
					if (this.frameTick <= 280 || GameScene.instance.ballController.player == null)
						break;

					this.setSequence(this.currentSequence, 320);

					if (this.onTarget)
					{
						GameScene.instance.ballController.setOwner(this);
						GameScene.instance.ballController.serve(this.currentSequence);
						this.endOvertake();
					}

					this.speedScale = 1024;
					this.runState = 2;
					
					break;
				}

				if (this.isEndFrame() == true)
				{
					this.updateTransform2();
				}
				break;
				
			case 8:
				this.updateRushAlt();
				break;
		}

		if (this.trail != null)
		{
			this.runSlot5Post(this.trail);

			BallEntity ball;

			// Only the driver whose controls match the active header also advances the ball's
			// trail, so the ball is recorded once per tick.
			if (GameScene.instance.matchInfo.player1.version == this.controls.version
					&& (ball = GameScene.instance.ballController).trail != null)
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

	// Records the current pose into the trail ring buffer
	private void runSlot5Post(SlotTable table)
	{
		final int count = 70;
		
		// Head is advanced before writing, so it always points at the newest entry, the one
		// updateSub and updateTrail read relative to.
		table.head++;
		table.head = MathUtils.wrapIndex(table.head, count);
		
		PendingQueues entry = table.entries[table.head];
		
		if (entry != null)
		{
			entry.addToPending(this.position);
			entry.addToReady(this.orientation);

			entry.count = this.currentSequence;
			entry.index = this.speedScale;

			if (this.currentSequence != table.lastMotion)
			{
				entry.active = true;
			}
			else
			{
				entry.active = false;
			}
		}
		else
		{
			// A new entry keeps its initial speedScale; only reused entries copy the current one.
			entry = new PendingQueues(this);

			entry.addToPending(this.position);
			entry.addToReady(this.orientation);

			entry.count = this.currentSequence;
			table.entries[table.head] = entry;

			if (this.currentSequence != table.lastMotion)
			{
				entry.active = true;
			}
		}

		// Stored after the compare so the next record flags a change only when the sequence
		// differs from this one.
		table.lastMotion = this.currentSequence;
	}

	public final void startWait()
	{
		this.chaser.reset();

		this.state = 3;
		this.waitState = 0;
	}

	public final void startCoast()
	{
		this.speedScale = 1024;
		this.state = 2;
		this.phase = 0;
	}

	public void switchMotion(int index)
	{
		this.playSequence(index);

		this.phase = 2;
	}

	public final void startJump(int index)
	{
		GameScene.instance.ballController.setOwner(this);

		GameScene.instance.ballController.parent = this;

		if (this.isSequence(this.motion) == false)
		{
			this.loadMotion(this.motion);
		}

		this.playSequence(index);
		GameScene.instance.ballController.kick(index);

		this.phase = 5;
	}

	public void startBoost(int index)
	{
		if (this.isSequence(this.motion) == false)
		{
			this.loadMotion(this.motion);
		}

		GameScene.instance.courtController.reset();

		this.playSequence(index);

		this.phase = 4;
		this.runState = 1;
	}

	public final void beginBonusSeq()
	{
		if (this.isSequence(this.motion) == false)
		{
			this.loadMotion(this.motion);
		}

		this.playSequence(7);

		this.phase = 7;
		this.runState = 1;
	}

	public final void beginIntro(boolean mirror, boolean launch)
	{
		this.mirrored = mirror;
		this.launched = launch;

		this.beginOvertake();

		this.state = 6;
	}

	public final void beginApproach(boolean mirror, boolean launch)
	{
		this.mirrored = mirror;
		this.launched = launch;

		this.beginOvertake();

		this.state = 0;
	}

	public void releaseReferences()
	{
		super.releaseReferences();

		this.race = null;
		this.track = null;
		this.rival = null;
		
		if (this.trail != null)
		{
			this.trail.clearSlots();
			this.trail = null;
		}

		this.renderer.releaseReferences();
		this.renderer = null;

		this.target.values = null;
		this.target = null;
		
		if(this.chaser != null)
			this.chaser = null;

		this.offsetVector.values = null;
		this.offsetVector = null;
		if (this.controls != null)
		{
			this.controls = null;
		}
	}

	public void beginRunning()
	{
		if (this.launched == false)
		{
			this.playSequence(0);

			this.phase = 1;
		}
		else
		{
			if ((this instanceof ShadowPlayer) != true)
			{
				this.phase = 9;
				this.subState = 0;
			}
			else
			{
				this.phase = 1;
			}
			
			this.subState = 0;
		}
	}

	public void loadFrame()
	{
		this.chaser.reset();
		this.loadMotion(this.motion);

		if (this.launched == true)
		{
			Quaternion startPoint = Vehicle.startPoint(this.track.side);
			setTranslation(startPoint);

			this.playSequence(1);

			BallEntity.instance.rest();
			BallEntity.instance.setOwner(this);

			BallEntity.instance.parent = this;
			this.holding = true;
			this.track.ballOnSide = true;
			this.track.opponent.ballOnSide = false;
		}
		else
		{
			Quaternion formation;
			if (this.mirrored == true)
			{
				formation = Vehicle.setPointForLane(5, this.track.side, Vec3Math.tempA);
				setTranslation(formation);
			}
			else
			{
				formation = Vehicle.setPointForLane(10, this.track.side, Vec3Math.tempA);
				setTranslation(formation);
			}

			this.playSequence(0);
		}

		this.state = 1;
	}
	
	public void onEnterRace()
	{
		return;
	}
	
	public void onLeaveRace()
	{
		return;
	}

	public void updateTrail()
	{
		SlotTable table = this.trail;
		
		// The slot after head is the oldest entry, the first one replay reads; marking it changed
		// makes replay start by playing its motion.
		int index = MathUtils.wrapIndex(table.head + 1, 70);
		
		PendingQueues entry = table.entries[index];
		
		if(entry != null)
		{
			entry.active = true;
		}

		this.state = 5;
	}

	public final void startAnimation()
	{
		this.playSequence(10);

		this.state = 4;
	}

	public final void playSequence(int index)
	{
		// Replaying the current sequence is skipped so its animation does not restart; the
		// renderer is kept on the same sequence.
		if (this.currentSequence == index)
		{
			return;
		}

		super.playSequence(index);

		if (this.renderer != null)
		{
			this.renderer.playSequence(index);
		}

		// setSequence, unlike playSequence, always applies, even for the current sequence, so a
		// frame can be jumped to.
		this.currentSequence = index;
	}

	public final void setSequence(int index, int arg2)
	{
		super.setSequence(index, arg2);

		if (this.renderer != null)
		{
			this.renderer.setSequence(index, arg2);
		}

		this.currentSequence = index;
	}

	public final void updateTransform2()
	{
		this.chaser.reset();

		if (this.launched)
		{
			this.playSequence(1);
		}
		else
		{
			this.playSequence(0);
		}

		this.phase = 1;
	}

	public void onCollide()
	{
		return;
	}

	public void onEvent(Aim aim)
	{
		float length = Vec3Math.lengthSquared(this.velocity);
		
		if(Vec3Math.isNearZero(length))
		{
			return;
		}
		
		if(this.launched)
		{
			// While launched, x must stay between 30 and 70 from the centre and z within 25;
			// leaving the band cancels that axis and calls onCollide.
			if(MathUtils.absValue(this.position.values[0] + this.velocity.values[0]) < 30)
       	    {
				this.velocity.values[0] = 0;
				this.onCollide();
       	    }
			else if(MathUtils.absValue(this.position.values[0] + this.velocity.values[0]) > 70)
			{
				this.velocity.values[0] = 0;
				this.onCollide();
			}
			
			if(MathUtils.absValue(this.position.values[2] + this.velocity.values[2]) > 25)
           	{
				this.velocity.values[2] = 0;
				this.onCollide();
           	}
		}
		else
		{
			// Otherwise the band is 8 to 75 in x and 25 wider in z, without the onCollide call.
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
			this.stageUpdate();
		}
		else if(gameState == 2)
		{
			this.onRestart();
		}
	}

	public void onRestart()
	{}

	public final boolean isSequence(int arg1)
	{
		if (arg1 == this.frame.version)
		{
			return true;
		}

		return false;
	}

	public final boolean canOvertake()
	{
		if (this.active2 == false)
		{
			return false;
		}
		
		// If the rival is already inactive this driver wins by default.
		if(this.rival.active2 == false)
		{
			this.rival.active2 = false;
			return true;
		}

		Quaternion point = BallEntity.instance.velocity;

		int ballFlags = Vehicle.classifyPoint(point);

		int ownFlags = Vehicle.classifyPoint(this.position);

		int rivalFlags = Vehicle.classifyPoint(this.rival.position);

		// dotFlags share a bit with the ball's target: this driver wins if the rival shares none,
		// or by being no farther in the XZ plane; ties favour this driver.
		if ((ballFlags & ownFlags) != 0)
		{
			if ((rivalFlags & ballFlags) == 0)
			{
				this.rival.active2 = false;
				return true;
			}
			
			if(Vec3Math.distanceSquaredXZ(this.position, point) <=
					Vec3Math.distanceSquaredXZ(this.rival.position, point))
			{
				this.rival.active2 = false;
				return true;
			}
		}
		else if ((ballFlags & ownFlags) == 0 && (ballFlags & rivalFlags) == 0
				&& Vec3Math.distanceSquaredXZ(this.position, point) <= 
					Vec3Math.distanceSquaredXZ(this.rival.position, point))
		{
			this.rival.active2 = false;
			return true;
		}
		
		return false;
	}

	/**
	 * Hands the active turn to the rival and marks this driver's lap done; isLapPair and
	 * isNotFinished read these flags.
	 */
	public final void endOvertake()
	{
		this.active2 = false;
		this.rival.active2 = true;

		this.lapDone = true;
		this.track.ballClaimed = false;
		this.holding = false;
	}

	public final void beginOvertake()
	{
		this.active2 = true;

		this.lapDone = false;
		this.holding = false;
	}

	public final void loadMotion(int index)
	{
		super.loadMotion(index);

		if (this.renderer != null)
		{
			this.renderer.loadMotion(index);
		}
	}

	public final void setMode(byte newMode)
	{
		if (this.mode == newMode)
		{
			return;
		}

		this.mode = newMode;
		// mode always ends as 0, so render always draws the base actor.
		this.mode = 0;
	}

	public void applyEvent(RenderContext context)
	{
		if (this.mode == 0)
		{
			super.render(context);
		}

		if (this.renderer != null)
		{
			this.renderer.render(context);
		}
	}

	public final boolean isNearRival()
	{
		this.updateMotion();
		
		float distance = Vec3Math.distanceSquaredXZ(this.offsetVector, this.position);

		// Compares squared distance, so the threshold is a radius of about 2.24.
		if (distance <= 5)
		{
			return true;
		}

		return false;
	}

	public final boolean tryBonus(long launched, int motion)
	{
		long start = 0;
		long end = 0;
		float distance = 0;
		
		switch (motion)
		{
			case 4:
			case 18:
				start = bonus4Start;
				end = bonus4End;
				distance = 400;
				break;

			case 5:
				start = 800;
				end = bonus5End;
				distance = 800;
				break;

			case 6:
				start = bonus6Start;
				end = bonus6End;
				distance = 800;
				break;
				
			case 14:
				start = bonus14Start;
				end = bonus14End;
				distance = 700;
				break;
				
		}

		// Each motion has its own window: start and end come from the per-motion bonus fields, and
		// a motion with no case leaves both at 0, so this check fails.
		if (MathUtils.isBetweenExclusive(launched, start, end) == true)
		{
			// Scale is distance over elapsed time in 1024 fixed point; e.g. distance 400 with
			// launched 500 gives (0.8 * 1024) = 819. launched is never zero here because the
			// window check above excludes its bounds.
			this.speedScale = (int) ((distance / launched) * 1024);
			this.onTarget = true;

			this.startBonus(motion);

			return true;
		}

		// Outside the window but below its end, the bonus still starts at normal speed with
		// onTarget false, only when the ball's last motion was 4, 5 or 6.
		if ((launched < end) && (BallEntity.instance.currentAnim == 4
					|| BallEntity.instance.currentAnim == 6 || BallEntity.instance.currentAnim == 5))
		{
			this.speedScale = 1024;
			this.onTarget = false;

			this.startBonus(motion);

			return true;
		}
		else if ((this.holding == false) || (this.active2 == false))
		{
			this.onTarget = false;
		}

		return false;
	}

	public void updateMotion()
	{
		switch (BallEntity.instance.currentAnim)
		{
			case 4:
			case 18:
				Vec3Math.tempA.copyFrom(Vehicle.instance.headPoint);
				break;

			case 5:
				Vec3Math.tempA.copyFrom(Vehicle.instance.origin);
				break;

			case 6:
				Vec3Math.tempA.copyFrom(Vehicle.instance.leftWheel);
				break;

			case 14:
				Vec3Math.tempA.copyFrom(Vehicle.instance.rightWheel);
				break;

			default:
				break;
		}

		float length = MathUtils.planarLength(Vec3Math.tempA);

		Vec3Math.subtractXZ(BallEntity.instance.velocity, this.position, Vec3Math.tempB);

		float distance = MathUtils.planarLength(Vec3Math.tempB);

		// With the driver on the target point there is no direction to scale, so the offset is
		// pushed along the track side axis instead of dividing by zero.
		if (Vec3Math.isZero(distance) == true)
		{
			Vec3Math.tempB.setXyz(this.track.side, 0, 0);

			Vec3Math.scaleXZ(Vec3Math.tempB, length, Vec3Math.tempA);
		}
		else
		{
			Vec3Math.scaleXZ(Vec3Math.tempB, (length / distance), Vec3Math.tempA);
		}

		Vec3Math.addXZ(Vec3Math.tempA, BallEntity.instance.velocity, this.offsetVector);

		// The offset point is kept on the ground plane.
		this.offsetVector.values[1] = 0;
	}

	public final void beginRush()
	{
		BallEntity ball = BallEntity.instance;

		Vec3Math.tempA.copyFrom(Vehicle.instance.tailPoint);

		float length = MathUtils.planarLength(Vec3Math.tempA);

		Vec3Math.subtractXZ(ball.groundPath, this.position, Vec3Math.tempB);

		float distance = MathUtils.planarLength(Vec3Math.tempB);

		this.onTarget = true;

		// Recomputed here with the same formula as initialize, e.g. posZ 100 gives 100 * 0.08 + 17
		// = 25.
		this.brakeDistance = this.posZ * this.brakeRate + 17.0F;

		if (distance > this.brakeDistance)
		{
			this.onTarget = false;

			distance = this.brakeDistance;

			this.speedScale = 1024;
		}

		this.chaser.reset();
		
		// distance was clamped to brakeDistance above, which is at least 17 for non-negative posZ,
		// so the division only risks zero when posZ is negative.
		Vec3Math.scaleXZ(Vec3Math.tempB, (length / distance), Vec3Math.tempA);

		Vec3Math.addXZ(Vec3Math.tempA, BallEntity.instance.groundPath, Vec3Math.tempA);

		Vec3Math.tempA.values[1] = 0;

		this.target.copyFrom(Vec3Math.tempA);

		int range;

		if ((this.onTarget) && (!Vec3Math.isNearZero(range = ball.computeRange())))
		{
			// 400 / range is integer division shifted into 1024 fixed point, so a range of 100
			// gives 4 << 10 = 4096 and any range above 400 gives 0.
			this.speedScale = (400 / range) << 10;
		}

		this.measureFrom(ball.groundPath);

		this.playSequence(16);

		this.phase = 8;
		this.runState = 1;

		if (!this.track.ballClaimed || !this.holding)
		{
			this.onTarget = false;
		}
	}

	public void updateRushAlt()
	{
		if ((this.currentSequence == 16) && (this.runState == 1))
		{
			BallEntity ball = BallEntity.instance;

			int range;

			if ((this.onTarget) && (!Vec3Math.isNearZero(range = ball.computeRange())))
			{
				this.speedScale = (400 / range) << 10;
			}

			if ((this.frameTick > 160) && (GameScene.instance.ballController.player != null))
			{
				this.setSequence(this.currentSequence, 160);

				float distance = MathUtils.distanceBetween(BallEntity.instance.groundPath, this.position);

				if (distance > this.brakeDistance)
				{
					this.onTarget = false;
				}

				// The target x is forced at least 9 units onto this driver's side, crossing
				// neither the centre line nor the band within 8 of it.
				if (this.track.side == -1)
				{
					if (this.target.values[0] > -8)
					{
						this.target.values[0] = -9;
					}
				}
				else if (this.target.values[0] < 8)
				{
					this.target.values[0] = 9;
				}

				Quaternion targetPoint = this.target;

				setTranslation(targetPoint);

				if (this.onTarget == true)
				{
					this.recordRace();
					GameScene.instance.ballController.setOwner(this);
					GameScene.instance.ballController.throwSide(this.currentSequence);
					this.endOvertake();
				}

				this.runState = 2;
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
				this.updateTransform2();
			}
		}
	}

	public final void recordRace()
	{
		// Shadow actors never record their motions.
		if ((this instanceof ShadowActor) == true)
		{
			return;
		}

		VolleyballGameScreen controller = (VolleyballGameScreen) GameScene.instance.hud;

		controller.applyCoins(this.currentSequence);
	}

	private void startBonus(int motion)
	{
		switch (motion)
		{
			case 4:
			{
				this.measureFrom(BallEntity.instance.velocity);

				int sequence = 4;

				if (this.onTarget)
				{
					if (this.track.side == -1)
					{
						MatrixTransform.identityAxis.setXyz(1, 0, 0);
					}
					else
					{
						MatrixTransform.identityAxis.setXyz(-1, 0, 0);
					}

					float alignment;

					if ((alignment = Vec3Math.dotXZ(this.orientation, MatrixTransform.identityAxis)) > 0.8F)
					{
						sequence = 18;
					}
				}

				this.playSequence(sequence);
				BallEntity.instance.currentAnim = sequence;
				this.phase = 3;
				this.runState = 1;
				break;
			}
			case 5:
			{
				this.measureFrom(BallEntity.instance.velocity);

				this.playSequence(5);
				this.phase = 6;
				this.runState = 1;
				break;
			}
			case 6:
				this.startBoost(6);
				break;

			case 14:
				this.startBoost(14);
				break;
		}
	}

	public void onStateNine()
	{
		return;
	}

	public void updateRush()
	{
		if (this.runState == 1)
		{
			if (this.currentSequence == 6)
			{
				if (this.frameTick > 260 && GameScene.instance.ballController.player != null)
				{
					this.setSequence(6, 300);

					if (this.onTarget == true)
					{
						this.recordRace();

						// t is the frame's position between 300 and 360 on the curve setting the
						// volley offset.
						float t = Vec3Math.inverseLerp(300, 360, this.frameTick);

						Vec3Math.bezierPoint(Vehicle.instance.frontLeft, Vehicle.instance.frontRight, Vehicle.instance.rearLeft, t, Vec3Math.tempA);

						Vehicle.instance.leftWheel.copyFrom(Vec3Math.tempA);

						this.phase = -1;

						GameScene.instance.ballController.setOwner(this);
						GameScene.instance.ballController.releaseShot(this.currentSequence);
						this.endOvertake();
					}

					this.runState = 2;
					this.speedScale = 1024;
				}
			}
			else if (this.currentSequence == 14 && this.frameTick > 240 && GameScene.instance.ballController.player != null)
			{
				this.setSequence(14, 280);
				this.endOvertake();
				this.recordRace();

				// Same as the volley path, but over frames 280 to 320 on the alternate curve.
				float t = Vec3Math.inverseLerp(280, 320, this.frameTick);

				Vec3Math.bezierPoint(Vehicle.instance.rearTop,
						Vehicle.instance.rearCenter, Vehicle.instance.rearRight, t, Vec3Math.tempA);

				Vehicle.instance.rightWheel.copyFrom(Vec3Math.tempA);

				this.phase = -1;

				GameScene.instance.ballController.setOwner(this);
				GameScene.instance.ballController.releaseShot(this.currentSequence);
				this.endOvertake();

				this.runState = 2;
				this.speedScale = 1024;
			}
		}

		if (this.isEndFrame() == true)
		{
			this.phase = 1;
		}
	}

	public final boolean isLapPair()
	{
		if (this.lapDone == true)
		{
			if ((this.rival.lapDone) == true)
			{
				return true;
			}
		}

		return false;
	}

	public final boolean isNotFinished()
	{
		if ((this.lapDone == false) && ((this.rival.lapDone) == false))
		{
			return true;
		}

		return false;
	}

	public final void computeStartPoint()
	{
		Vec3Math.subtractXZ(this.position, BallEntity.instance.velocity, Vec3Math.tempA);

		float alignment = Vec3Math.dotXZ(this.orientation, Vec3Math.tempA);

		// A negative dot means the driver faces away from the target, choosing sequence 22 over 2.
		if (alignment < 0.0F)
		{
			this.playSequence(22);

			return;
		}

		this.playSequence(2);
	}

	public final boolean checkRaceStart()
	{
		boolean started = false;
		
		if((this.track.ballOnSide == false) && (this.launched == false)&& 
					(this.rival.launched == false))
		{
			// Only the driver nearer the centre in x may start the bonus sequence.
			if(MathUtils.absValue(this.position.values[0]) < 
						MathUtils.absValue(this.rival.position.values[0]))
			{
				Driver slot = this.track.opponentAt(0);

				if (slot.phase == 4 && slot.currentSequence == 6)
				{
					if(MathUtils.absValue(slot.position.values[2] - 
							this.position.values[2]) < 5)
					{
						this.chaser.reset();
						this.beginBonusSeq();
						started = true;
					}
				}
			}
		}
		
		return started;
	}
}
