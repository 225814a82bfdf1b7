package unnamed;

public final class TurnController extends Sensor {

	public TurnController(Driver driver) {
		super(driver);
	}

	/**
	 * Stores the 3D distance to v in target slot 3; a zero distance clears the state and
	 * returns false.
	 */
	public final boolean moveToward(Quaternion v, float speed, float len) {
		this.speed = speed;
		this.target.copyFrom(v);
		Vec3Math.subtract(this.entity.position, v, this.direction);
		this.target.values[3] = Vec3Math.normalize(this.direction);
		this.travelled = 0.0f;
		if (Vec3Math.isZero(this.target.values[3])) {
			this.speed = 0.0f;
			this.moveState = 0;
			return false;
		}
		// State 3 marks a move with a target distance that the per-frame step counts toward.
		this.moveState = 3;
		return true;
	}

	/**
	 * Same as moveToward but measures only in the XZ plane.
	 */
	public final boolean moveTo(Quaternion v, float speed) {
		this.speed = speed;
		this.target.copyFrom(v);
		Vec3Math.subtractXZ(this.entity.position, v, this.direction);
		this.target.values[3] = Vec3Math.normalizeXZ(this.direction);
		this.travelled = 0.0f;
		if (Vec3Math.isZero(this.target.values[3])) {
			this.speed = 0.0f;
			this.moveState = 0;
			return false;
		}
		this.moveState = 3;
		return true;
	}

	public final void dispose() {
		super.dispose();
	}

}
