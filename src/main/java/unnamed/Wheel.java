package unnamed;

public final class Wheel {

	public boolean ballOnSide;
	public boolean wonMatch;
	public int points;
	public int side;
	public int setsWon;
	private int lastSetsWon;
	public boolean wonPoint;
	public Wheel opponent;
	public Driver[] players;
	private byte playerCount = 0;
	public boolean ballClaimed;
	public int serveCount;
	public boolean serving;

	/**
	 * Holds at most two drivers; side -1 gives attached drivers motion 1, any other side gives
	 * motion 2.
	 */
	public Wheel(int side) {
		this.players = new Driver[2];
		this.side = side;
	}

	public final void addPlayer(FileHeader header, int index, boolean human) {
		if (human) {
			ShadowPlayer player;
			(player = new ShadowPlayer()).initialize(header, index);
			this.attach(player);
			return;
		}
		ShadowActor actor;
		(actor = new ShadowActor()).initialize(header, index);
		this.attach(actor);
	}

	private void attach(Driver driver) {
		if (driver == null) {
			return;
		}
		if (this.playerCount >= 2) {
			return;
		}
		driver.track = this;
		this.players[this.playerCount++] = driver;
		// Once both slots fill, each driver is linked to the other as rival.
		if (this.playerCount >= 2) {
			this.players[0].rival = this.players[1];
			this.players[1].rival = this.players[0];
		}
		if (this.side == -1) {
			driver.motion = 1;
			return;
		}
		driver.motion = 2;
	}

	public final void reset() {
		this.stopAll();
		this.serveCount = 0;
		this.wonMatch = false;
		this.points = 0;
		this.setsWon = 0;
		this.ballOnSide = false;
		this.lastSetsWon = 0;
		this.wonPoint = false;
		this.serving = false;
	}

	/**
	 * Needs both slots filled.
	 */
	public final void stopAll() {
		this.ballClaimed = false;
		this.players[0].beginOvertake();
		this.players[1].beginOvertake();
	}

	public final void dispose() {
		this.players[0].releaseReferences();
		this.players[0] = null;
		this.players[1].releaseReferences();
		this.players[1] = null;
		this.players = null;
		this.opponent = null;
	}

	public final void update(int dt) {
		// Side -1 selects the opposite driver mode from other sides, and releaseAll flips the
		// choice.
		if (GameScene.instance.courtController.releaseAll()) {
			if (this.side != -1) {
				this.players[0].setMode((byte) 1);
				this.players[1].setMode((byte) 1);
			} else {
				this.players[0].setMode((byte) 0);
				this.players[1].setMode((byte) 0);
			}
		} else if (this.side == -1) {
			this.players[0].setMode((byte) 1);
			this.players[1].setMode((byte) 1);
		} else {
			this.players[0].setMode((byte) 0);
			this.players[1].setMode((byte) 0);
		}
		for (int i = 0; i < 2; ++i) {
			if (this.players[i] != null) {
				this.players[i].update(dt);
			}
		}
	}

	public final void draw(RenderContext context) {
		for (int i = 0; i < 2; ++i) {
			if (this.players[i] != null) {
				this.players[i].applyEvent(context);
			}
		}
	}

	/**
	 * Picks from the opponent team: rank 0 takes the player nearer x 0 (the net), any other rank
	 * the farther one; ties go to the first.
	 */
	public final Driver opponentAt(int rank) {
		Driver first = this.opponent.players[0];
		Driver second = this.opponent.players[1];
		if (rank == 0) {
			if (MathUtils.absValue(first.position.values[0]) <= MathUtils.absValue(second.position.values[0])) {
				return first;
			}
			return second;
		}
		if (MathUtils.absValue(first.position.values[0]) >= MathUtils.absValue(second.position.values[0])) {
			return first;
		}
		return second;
	}

	public final void awardPoint(int winnerSide) {
		this.wonPoint = false;
		if (this.side == winnerSide) {
			++this.points;
			this.wonPoint = true;
		}
		// With StoryScreen.paused2 any point wins the set; otherwise a set needs 6 points and either
		// exactly 9 or a lead of 2 over the opponent.
		if (StoryScreen.paused2 ? (this.points > 0)
				: (this.points >= 6 && (this.points == 9 || this.points - this.opponent.points >= 2))) {
			++this.setsWon;
		}
		this.players[0].beginRaceLoop();
		this.players[1].beginRaceLoop();
	}

	public final void prepareStep() {
		this.players[0].startWait();
		this.players[1].startWait();
	}

	public final boolean isSettled() {
		if (this.players[0].isSubDone() && this.players[1].isSubDone()) {
			return true;
		}
		return false;
	}

	public final void lockWheels() {
		this.players[0].startCoast();
		this.players[1].startCoast();
	}

	public final void releaseWheels() {
		this.players[0].startStaging();
		this.players[1].startStaging();
	}

	public final void enableBrakes() {
		this.players[0].updateTrail();
		this.players[1].updateTrail();
	}

	public final void releaseBrakes() {
		this.players[0].startAnimation();
		this.players[1].startAnimation();
	}

	/**
	 * The serving team counts the serve; the flags given to its two players are swapped.
	 */
	public final void advanceForward() {
		if (this.serving) {
			++this.serveCount;
			this.ballOnSide = true;
			this.players[0].beginIntro(false, true);
			this.players[1].beginIntro(true, false);
			return;
		}
		this.ballOnSide = false;
		this.players[0].beginIntro(true, false);
		this.players[1].beginIntro(false, false);
	}

	public final void advanceReverse() {
		if (this.serving) {
			this.ballOnSide = true;
			this.players[0].beginApproach(false, true);
			this.players[1].beginApproach(true, false);
			return;
		}
		this.ballOnSide = false;
		this.players[0].beginApproach(true, false);
		this.players[1].beginApproach(false, false);
	}

	public final boolean isIdle() {
		if (this.points == 0) {
			return true;
		}
		return false;
	}

	/**
	 * A newly won set resets both teams' points.
	 */
	public final boolean checkScore() {
		if (this.lastSetsWon != this.setsWon) {
			this.lastSetsWon = this.setsWon;
			this.points = 0;
			this.opponent.points = 0;
		}
		if (this.setsWon > 0) {
			return true;
		}
		return false;
	}

	/**
	 * With StoryScreen.finished one point wins the match, otherwise 2 sets; wonMatch keeps the result.
	 */
	public final boolean checkMatchWon() {
		if (StoryScreen.finished) {
			if (this.points > 0) {
				this.wonMatch = true;
				return true;
			}
			this.wonMatch = false;
		} else {
			if (this.setsWon >= 2) {
				this.wonMatch = true;
				return true;
			}
			this.wonMatch = false;
		}
		return false;
	}

}
