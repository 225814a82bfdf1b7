package unnamed;

public final class Wheel {

	public boolean moving;
	public boolean pending;
	public int hitCount;
	public int side;
	public int scoreCount;
	private int lastScore;
	public boolean hit;
	public Wheel partner;
	public Driver[] slots;
	private byte slotCount = 0;
	public boolean stopped;
	public int stepCount;
	public boolean reverse;

	/**
	 * Holds at most two drivers; side -1 gives attached drivers motion 1, any other side gives
	 * motion 2.
	 */
	public Wheel(int n) {
		this.slots = new Driver[2];
		this.side = n;
	}

	public final void spawn(FileHeader header, int n, boolean b) {
		if (b) {
			ShadowPlayer player;
			(player = new ShadowPlayer()).initialize(header, n);
			this.attach(player);
			return;
		}
		ShadowActor actor;
		(actor = new ShadowActor()).initialize(header, n);
		this.attach(actor);
	}

	private void attach(Driver driver) {
		if (driver == null) {
			return;
		}
		if (this.slotCount >= 2) {
			return;
		}
		driver.track = this;
		this.slots[this.slotCount++] = driver;
		// Once both slots fill, each driver is linked to the other as rival.
		if (this.slotCount >= 2) {
			this.slots[0].rival = this.slots[1];
			this.slots[1].rival = this.slots[0];
		}
		if (this.side == -1) {
			driver.motion = 1;
			return;
		}
		driver.motion = 2;
	}

	public final void reset() {
		this.stopAll();
		this.stepCount = 0;
		this.pending = false;
		this.hitCount = 0;
		this.scoreCount = 0;
		this.moving = false;
		this.lastScore = 0;
		this.hit = false;
		this.reverse = false;
	}

	/**
	 * Needs both slots filled.
	 */
	public final void stopAll() {
		this.stopped = false;
		this.slots[0].beginOvertake();
		this.slots[1].beginOvertake();
	}

	public final void dispose() {
		this.slots[0].releaseReferences();
		this.slots[0] = null;
		this.slots[1].releaseReferences();
		this.slots[1] = null;
		this.slots = null;
		this.partner = null;
	}

	public final void update(int n) {
		// Side -1 selects the opposite driver mode from other sides, and releaseAll flips the
		// choice.
		if (GameScene.instance.courtController.releaseAll()) {
			if (this.side != -1) {
				this.slots[0].setMode((byte) 1);
				this.slots[1].setMode((byte) 1);
			} else {
				this.slots[0].setMode((byte) 0);
				this.slots[1].setMode((byte) 0);
			}
		} else if (this.side == -1) {
			this.slots[0].setMode((byte) 1);
			this.slots[1].setMode((byte) 1);
		} else {
			this.slots[0].setMode((byte) 0);
			this.slots[1].setMode((byte) 0);
		}
		for (int i = 0; i < 2; ++i) {
			if (this.slots[i] != null) {
				this.slots[i].update(n);
			}
		}
	}

	public final void draw(RenderContext context) {
		for (int i = 0; i < 2; ++i) {
			if (this.slots[i] != null) {
				this.slots[i].applyEvent(context);
			}
		}
	}

	/**
	 * Picks from the partner wheel: n 0 takes the driver nearer x 0, any other n the farther one;
	 * ties go to the first.
	 */
	public final Driver nodeAt(int n) {
		Driver first = this.partner.slots[0];
		Driver second = this.partner.slots[1];
		if (n == 0) {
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

	public final void markHit(int n) {
		this.hit = false;
		if (this.side == n) {
			++this.hitCount;
			this.hit = true;
		}
		// Paused mode scores on any hit; otherwise scoring needs 6 hits and either exactly 9 or a
		// lead of 2 over the partner.
		if (StoryScreen.paused2 ? (this.hitCount > 0)
				: (this.hitCount >= 6 && (this.hitCount == 9 || this.hitCount - this.partner.hitCount >= 2))) {
			++this.scoreCount;
		}
		this.slots[0].beginRaceLoop();
		this.slots[1].beginRaceLoop();
	}

	public final void prepareStep() {
		this.slots[0].startWait();
		this.slots[1].startWait();
	}

	public final boolean isSettled() {
		if (this.slots[0].isSubDone() && this.slots[1].isSubDone()) {
			return true;
		}
		return false;
	}

	public final void lockWheels() {
		this.slots[0].startCoast();
		this.slots[1].startCoast();
	}

	public final void releaseWheels() {
		this.slots[0].startStaging();
		this.slots[1].startStaging();
	}

	public final void enableBrakes() {
		this.slots[0].updateTrail();
		this.slots[1].updateTrail();
	}

	public final void releaseBrakes() {
		this.slots[0].startAnimation();
		this.slots[1].startAnimation();
	}

	/**
	 * Reverse mode counts a step and swaps which driver gets the first flag.
	 */
	public final void advanceForward() {
		if (this.reverse) {
			++this.stepCount;
			this.moving = true;
			this.slots[0].beginIntro(false, true);
			this.slots[1].beginIntro(true, false);
			return;
		}
		this.moving = false;
		this.slots[0].beginIntro(true, false);
		this.slots[1].beginIntro(false, false);
	}

	public final void advanceReverse() {
		if (this.reverse) {
			this.moving = true;
			this.slots[0].beginApproach(false, true);
			this.slots[1].beginApproach(true, false);
			return;
		}
		this.moving = false;
		this.slots[0].beginApproach(true, false);
		this.slots[1].beginApproach(false, false);
	}

	public final boolean isIdle() {
		if (this.hitCount == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Any new score resets both wheels' hit counts.
	 */
	public final boolean checkScore() {
		if (this.lastScore != this.scoreCount) {
			this.lastScore = this.scoreCount;
			this.hitCount = 0;
			this.partner.hitCount = 0;
		}
		if (this.scoreCount > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Finished mode is decided by hits, otherwise by 2 scores; pending mirrors the result.
	 */
	public final boolean checkLimit() {
		if (StoryScreen.finished) {
			if (this.hitCount > 0) {
				this.pending = true;
				return true;
			}
			this.pending = false;
		} else {
			if (this.scoreCount >= 2) {
				this.pending = true;
				return true;
			}
			this.pending = false;
		}
		return false;
	}

}
