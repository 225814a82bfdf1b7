package unnamed;

/**
 * Moves an entity toward a target point at a speed, or along a direction without end.
 */
public class Sensor {
    /** The entity this sensor is attached to */
    public Entity entity;

    /** Unit direction of the move, from the offset between the entity origin and the target */
    public Quaternion direction;

    /** Target point; its w component holds the distance to it, -1 for a move without end */
    public Quaternion target;

    /** Speed of the move; 0 when moveToward failed */
    public float speed;

    /** Distance moved so far toward the target; reset to 0 on each move */
    public float travelled;

    /** 0 idle, 1 a move without end, 3 a move to the target */
    public int moveState;

    /**
     * Creates a sensor attached to the given entity.
     */
    public Sensor(Entity entity) {
        this.entity = entity;
        this.direction = new Quaternion();
        this.target = new Quaternion();
    }

    /**
     * Stores the target and its offset from the entity origin.
     * The w component of target receives -1 when the squared length of
     * the offset is zero, otherwise the result of normalizeBySquared.
     * return false when the squared length is zero
     */
    public boolean moveToward(Quaternion target, float speed, float unused) {
        // Stored first, so the value stays set even when the move fails.
        this.speed = speed;
        this.target.copyFrom(target);

        // Offset between entity origin and target
        Vec3Math.subtract(entity.position, target, direction);
        this.target.values[3] = Vec3Math.lengthSquared(direction);

        travelled = 0.0f;

        // A zero-length offset cannot be normalized; -1 marks it.
        if (Vec3Math.isZero(this.target.values[3])) {
            this.target.values[3] = -1.0f;
            this.speed = 0.0f;
            moveState = 0;
            return false;
        }

        // w receives what normalizeBySquared returns for the squared length.
        this.target.values[3] = Vec3Math.normalizeBySquared(direction, this.target.values[3]);
        moveState = 3;
        return true;
    }

    /**
     * Resets the state, preparing the sensor for reuse.
     */
    public final void reset() {
        moveState = 0;
        speed = 0.0f;
        travelled = 0.0f;
        // Only w is cleared; the xyz of target keep the last target.
        target.values[3] = 0.0f;
        direction.setZero();
    }

    /**
     * Releases all references for cleanup.
     */
    public void dispose() {
        entity = null;
        direction = null;
        target = null;
    }
}
