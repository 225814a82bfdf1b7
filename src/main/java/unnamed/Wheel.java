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
	 * A team: at most two players; side -1 (left) gives attached players motion 1, any other side
	 * gives motion 2.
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
		driver.team = this;
		this.players[this.playerCount++] = driver;
		// Once both slots fill, each player is linked to the other as teammate.
		if (this.playerCount >= 2) {
			this.players[0].teammate = this.players[1];
			this.players[1].teammate = this.players[0];
		}
		if (this.side == -1) {
			driver.motion = 1;
			return;
		}
		driver.motion = 2;
	}

	public final void reset() {
		this.resetTouches();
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
	public final void resetTouches() {
		this.ballClaimed = false;
		this.players[0].resetTouch();
		this.players[1].resetTouch();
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
		// Side -1 selects the opposite player mode from other sides, and viewsFromOtherEnd flips
		// the choice.
		if (GameScene.instance.camera.viewsFromOtherEnd()) {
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
				this.players[i].draw(context);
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
		// With StoryScreen.onePointSets any point wins the set; otherwise a set needs 6 points and
		// either exactly 9 or a lead of 2 over the opponent.
		if (StoryScreen.onePointSets ? (this.points > 0)
				: (this.points >= 6 && (this.points == 9 || this.points - this.opponent.points >= 2))) {
			++this.setsWon;
		}
		this.players[0].startSettling();
		this.players[1].startSettling();
	}

	public final void startReaction() {
		this.players[0].startReaction();
		this.players[1].startReaction();
	}

	public final boolean isSettled() {
		if (this.players[0].isSettled() && this.players[1].isSettled()) {
			return true;
		}
		return false;
	}

	public final void startPlay() {
		this.players[0].startPlay();
		this.players[1].startPlay();
	}

	public final void startFormation() {
		this.players[0].startFormation();
		this.players[1].startFormation();
	}

	public final void startReplay() {
		this.players[0].startReplay();
		this.players[1].startReplay();
	}

	public final void endMatch() {
		this.players[0].endMatch();
		this.players[1].endMatch();
	}

	/**
	 * The serving team counts the serve and its first player serves; otherwise the first player
	 * goes to the net.
	 */
	public final void startLineUp() {
		if (this.serving) {
			++this.serveCount;
			this.ballOnSide = true;
			this.players[0].startLineUp(false, true);
			this.players[1].startLineUp(true, false);
			return;
		}
		this.ballOnSide = false;
		this.players[0].startLineUp(true, false);
		this.players[1].startLineUp(false, false);
	}

	public final void startPlacing() {
		if (this.serving) {
			this.ballOnSide = true;
			this.players[0].startPlacing(false, true);
			this.players[1].startPlacing(true, false);
			return;
		}
		this.ballOnSide = false;
		this.players[0].startPlacing(true, false);
		this.players[1].startPlacing(false, false);
	}

	public final boolean hasNoPoints() {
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
	 * With StoryScreen.onePointMatch one point wins the match, otherwise 2 sets; wonMatch keeps the
	 * result.
	 */
	public final boolean checkMatchWon() {
		if (StoryScreen.onePointMatch) {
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
