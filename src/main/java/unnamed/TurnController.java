package unnamed;

public final class TurnController extends Sensor {

	public TurnController(Driver driver) {
		super(driver);
	}

	/**
	 * Stores the 3D distance to v in worldPoint slot 3; a zero distance clears the state and
	 * returns false.
	 */
	public final boolean trace(Quaternion v, float speed, float len) {
		this.distance = speed;
		this.worldPoint.copyFrom(v);
		Vec3Math.subtract(this.shape.position, v, this.localPoint);
		this.worldPoint.values[3] = Vec3Math.normalize(this.localPoint);
		this.depth = 0.0f;
		if (Vec3Math.isZero(this.worldPoint.values[3])) {
			this.distance = 0.0f;
			int prev = this.hitState;
			this.hitState = 0;
			return false;
		}
		// State 3 marks a move with a target distance that the per-frame step counts toward.
		this.hitState = 3;
		return true;
	}

	/**
	 * Same as trace but measures only in the XZ plane.
	 */
	public final boolean moveTo(Quaternion v, float speed) {
		this.distance = speed;
		this.worldPoint.copyFrom(v);
		Vec3Math.subtractXZ(this.shape.position, v, this.localPoint);
		this.worldPoint.values[3] = Vec3Math.normalizeXZ(this.localPoint);
		this.depth = 0.0f;
		if (Vec3Math.isZero(this.worldPoint.values[3])) {
			this.distance = 0.0f;
			int prev = this.hitState;
			this.hitState = 0;
			return false;
		}
		this.hitState = 3;
		return true;
	}

	public final void dispose() {
		super.dispose();
	}

}
