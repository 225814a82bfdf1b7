package unnamed;

public class Entity extends Actor {
	public Quaternion orientation;
	public int direction;
	private static Quaternion scratch = new Quaternion();
	public Quaternion accumulated;
	public Quaternion velocity;

	public Entity() {
		this.orientation = new Quaternion();
		this.direction = 8;
		// The direction starts at 8, matching the one applied here.
		ModelReader.setDirection(this.transformable, this.orientation, 8);
		this.accumulated = new Quaternion();
		this.velocity = new Quaternion();
	}

	/**
	 * Copies into a shared static scratch, so the caller's vector is never normalized in place.
	 */
	public final void face(Quaternion v) {
		this.direction = 0;
		scratch.copyFrom(v);
		Vec3Math.normalize(scratch);
		this.turnTo(scratch);
	}

	private void turnTo(Quaternion v) {
		ModelReader.setRotationBetween(this.transformable, this.orientation, v);
		this.orientation.copyFrom(v);
	}

	/**
	 * Faces from v toward this position in 3D and returns the distance; a zero distance leaves the
	 * orientation unchanged.
	 */
	public final float measureAlong(Quaternion v) {
		this.direction = 0;
		Vec3Math.subtract(this.position, v, scratch);
		float len;
		if (!Vec3Math.isZero(len = Vec3Math.normalize(scratch))) {
			this.turnTo(scratch);
		}
		return len;
	}

	public final float measureTo(Actor other) {
		this.direction = 0;
		return this.measureFrom(other.position);
	}

	/**
	 * Like measureAlong but flattened onto the XZ plane by zeroing Y before normalizing.
	 */
	public final float measureFrom(Quaternion v) {
		this.direction = 0;
		Vec3Math.subtract(this.position, v, scratch);
		scratch.values[1] = 0.0f;
		float len;
		if (!Vec3Math.isZero(len = Vec3Math.normalizeXZ(scratch))) {
			this.turnTo(scratch);
		}
		return len;
	}

	/**
	 * Only re-applies the direction when it actually changes.
	 */
	public final void setDirection(int direction) {
		if (this.direction != direction) {
			this.direction = direction;
			ModelReader.setDirection(this.transformable, this.orientation, direction);
		}
	}

	/**
	 * Tells whether the direction code is the one applied.
	 */
	public final boolean isDirection(byte direction) {
		return this.direction == direction;
	}

	public void limitMove(Aim aim) {
	}

	/**
	 * Moves this frame's accumulated motion into velocity, so it is applied on the next transform
	 * update.
	 */
	public void stepMove(int totalTime) {
		this.velocity.copyFrom(this.accumulated);
		this.accumulated.setZero();
	}

	public final void animate(int totalTime) {
		super.animate(totalTime);
		this.stepMove(totalTime);
	}

	/**
	 * The velocity is translated before the base update runs.
	 */
	public final void updateTransform() {
		this.limitMove(GameScreen2.instance.context.collide);
		this.transformable.translate(this.velocity.values[0], this.velocity.values[1], this.velocity.values[2]);
		super.updateTransform();
	}

	public void releaseReferences() {
		super.releaseReferences();
		this.orientation = null;
		this.accumulated = null;
		this.velocity = null;
	}

}
