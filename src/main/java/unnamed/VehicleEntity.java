/*
 * Entity moved by a Sensor. Each frame stepMove turns the mover's state, speed and direction into
 * the accumulated offset, which Entity.stepMove then moves into velocity. startMove begins
 * open-ended travel along a facing, while TurnController's moveTo and moveToward set state 3 with
 * a distance to stop at. pollDirection builds a direction mask from the GameLoop keys.
 */
package unnamed;

public class VehicleEntity extends Entity {
	public Sensor mover;

	public VehicleEntity() {
		this.mover = this.createMover();
	}

	/**
	 * Runs from the constructor, so an override runs before its own class's fields are
	 * initialised.
	 */
	public Sensor createMover() {
		return new Sensor(this);
	}
	
	/**
	 * Low state bit clear means idle; state 3 stops exactly at the target distance and raises flag
	 * 8; any other state keeps moving.
	 */
	public final void stepMove(int totalTime) {
		int flags = this.statusFlags;
		byte arrivedFlag = 0;
		Sensor sensor = this.mover;
		if ((sensor.moveState & 0x1) == 0x0) {
			sensor.entity.accumulated.setZero();
			sensor.moveState = 0;
			arrivedFlag = 0;
		} else if ((sensor.moveState & 0x3) == 0x3) {
			final float step = ModelReader.scaleByFrameTime(sensor.speed);
			// target.values[3] holds the total distance; once this step would reach it, the step
			// is cut short and the mover is reset.
			if (sensor.travelled + step >= sensor.target.values[3]) {
				// Clamps the last step; for example, target 10 with 8 travelled and step 3 moves only
				// 2.
				final float remaining = sensor.target.values[3] - sensor.travelled;
				sensor.travelled += remaining;
				Vec3Math.scale(sensor.direction, remaining, sensor.entity.accumulated);
				sensor.reset();
				arrivedFlag = 8;
			} else {
				sensor.travelled += step;
				Vec3Math.scale(sensor.direction, step, sensor.entity.accumulated);
				arrivedFlag = 0;
			}
		} else {
			// Other states with bit 0 set, such as 1 from startMove, move every frame with no stop
			// distance.
			Vec3Math.scale(sensor.direction, ModelReader.scaleByFrameTime(sensor.speed),
					sensor.entity.accumulated);
			arrivedFlag = 0;
		}
		// This method only adds flag 8 and never clears it.
		this.statusFlags = flags | arrivedFlag;
		// Must come last so that this frame's accumulated offset becomes velocity.
		super.stepMove(totalTime);
	}
	
	// Builds a direction mask from the first bit set; axes touched by the second set are replaced by its bits.
	public final byte pollDirection() {
		int keys = GameLoop.heldKeys;
		byte current = 0;
		if ((keys & 0x10) != 0x0 || (keys & 0x8000) != 0x0) {
			current = 8;
		}
		if ((keys & 0x8) != 0x0 || (keys & 0x200) != 0x0) {
			if ((current & 0x8) != 0x0) {
				current = 0;
			} else {
				current = 4;
			}
		}
		if ((keys & 0x20) != 0x0 || (keys & 0x800) != 0x0) {
			current |= 0x2;
		}
		if ((keys & 0x40) != 0x0 || (keys & 0x2000) != 0x0) {
			if ((current & 0x2) != 0x0) {
				current &= ~0x2;
			} else {
				current |= 0x1;
			}
		}
		keys = GameLoop.pressedKeys;
		byte pressed = 0;
		byte keep = -1;
		if ((keys & 0x10) != 0x0 || (keys & 0x8000) != 0x0) {
			pressed = 8;
			keep = -5;
		}
		if ((keys & 0x8) != 0x0 || (keys & 0x200) != 0x0) {
			if ((pressed & 0x8) != 0x0) {
				pressed = 0;
			} else {
				pressed = 4;
			}
			keep &= ~0x8;
		}
		if ((keys & 0x20) != 0x0 || (keys & 0x800) != 0x0) {
			pressed |= 0x2;
			keep &= ~0x1;
		}
		if ((keys & 0x40) != 0x0 || (keys & 0x2000) != 0x0) {
			if ((pressed & 0x2) != 0x0) {
				pressed &= ~0x2;
			} else {
				pressed |= 0x1;
			}
			keep &= ~0x2;
		}
		// Example: held 0x8 gives current 4, and pressing 0x10 gives pressed 8 and keep -5, so the
		// result is 8 | (-5 & 4) = 8.
		return (byte) (pressed | keep & current);
	}
	
	public final void startMove(Quaternion v, float speed) {
		this.mover.speed = speed;
		this.mover.entity.face(v);
		this.mover.direction.copyFrom(this.mover.entity.orientation);
		// Distance -1 and state 1 select stepMove's unbounded branch; direction copies the facing
		// that face has just set.
		this.mover.target.values[3] = -1.0f;
		this.mover.travelled = 0.0f;
		this.mover.moveState = 1;
	}

	public void releaseReferences() {
		super.releaseReferences();
		if (this.mover != null) {
			this.mover.dispose();
			this.mover = null;
		}
	}

}
