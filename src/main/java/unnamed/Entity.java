package unnamed;

public class Entity extends Actor {
	public Quaternion orientation;
	public int phase;
	private static Quaternion scratch2 = new Quaternion();
	public Quaternion accumulated;
	public Quaternion velocity;

	public Entity() {
		this.orientation = new Quaternion();
		this.phase = 8;
		// Phase starts at 8, matching the direction applied here.
		ModelReader.setDirection(this.matrix, this.orientation, 8);
		this.accumulated = new Quaternion();
		this.velocity = new Quaternion();
	}

	/**
	 * Copies into a shared static scratch, so the caller's vector is never normalized in place.
	 */
	public final void setTarget(Quaternion v) {
		this.phase = 0;
		scratch2.copyFrom(v);
		Vec3Math.normalize(scratch2);
		this.applyTarget(scratch2);
	}

	private void applyTarget(Quaternion v) {
		ModelReader.setRotationBetween(this.matrix, this.orientation, v);
		this.orientation.copyFrom(v);
	}

	/**
	 * Faces from v toward this position in 3D and returns the distance; a zero distance leaves the
	 * orientation unchanged.
	 */
	public final float measureAlong(Quaternion v) {
		this.phase = 0;
		Vec3Math.subtract(this.position, v, scratch2);
		float len;
		if (!Vec3Math.isZero(len = Vec3Math.normalize(scratch2))) {
			this.applyTarget(scratch2);
		}
		return len;
	}

	public final float measureTo(Actor other) {
		this.phase = 0;
		return this.measureFrom(other.position);
	}

	/**
	 * Like measureAlong but flattened onto the XZ plane by zeroing Y before normalizing.
	 */
	public final float measureFrom(Quaternion v) {
		this.phase = 0;
		Vec3Math.subtract(this.position, v, scratch2);
		scratch2.values[1] = 0.0f;
		float len;
		if (!Vec3Math.isZero(len = Vec3Math.normalizeXZ(scratch2))) {
			this.applyTarget(scratch2);
		}
		return len;
	}

	/**
	 * Only re-applies the direction when the phase actually changes.
	 */
	public final void setPhase(int phase) {
		if (this.phase != phase) {
			this.phase = phase;
			ModelReader.setDirection(this.matrix, this.orientation, phase);
		}
	}

	/**
	 * Tells whether the direction code is the one applied.
	 */
	public final boolean isMotion(byte phase) {
		return this.phase == phase;
	}

	public void onEvent(Aim aim) {
	}

	/**
	 * Moves this frame's accumulated motion into offset, so it is applied on the next transform
	 * update.
	 */
	public void onPhaseChanged(int totalTime) {
		this.velocity.copyFrom(this.accumulated);
		this.accumulated.setZero();
	}

	public final void animate(int totalTime) {
		super.animate(totalTime);
		this.onPhaseChanged(totalTime);
	}

	/**
	 * The offset is translated before the base update runs.
	 */
	public final void updateTransform() {
		this.onEvent(GameScreen2.instance.context.collide);
		this.matrix.translate(this.velocity.values[0], this.velocity.values[1], this.velocity.values[2]);
		super.updateTransform();
	}

	public void releaseReferences() {
		super.releaseReferences();
		this.orientation = null;
		this.accumulated = null;
		this.velocity = null;
	}

}
