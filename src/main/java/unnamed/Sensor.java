package unnamed;

/**
 * Tracks a target point relative to the origin of an entity.
 */
public class Sensor {
    /** The entity this sensor is attached to */
    public Entity shape;

    /** Offset between the entity origin and the target */
    public Quaternion localPoint;

    /** Target point; its w component holds the result of the last trace */
    public Quaternion worldPoint;

    /** Distance passed to the last trace; 0 when the trace failed */
    public float distance;

    /** Reset to 0 on each trace */
    public float depth;

    /** 3 after a successful trace, 0 otherwise */
    public int hitState;

    /**
     * Creates a sensor attached to the given entity.
     */
    public Sensor(Entity entity) {
        this.shape = entity;
        this.localPoint = new Quaternion();
        this.worldPoint = new Quaternion();
    }

    /**
     * Stores the target and its offset from the entity origin.
     * The w component of worldPoint receives -1 when the squared length of
     * the offset is zero, otherwise the result of normalizeBySquared.
     * return false when the squared length is zero
     */
    public boolean trace(Quaternion target, float depthOfField, float renderDist) {
        // Stored first, so the value stays set even when the trace fails.
        this.distance = depthOfField;
        this.worldPoint.copyFrom(target);

        // Offset between entity origin and target
        Vec3Math.subtract(shape.position, target, localPoint);
        this.worldPoint.values[3] = Vec3Math.lengthSquared(localPoint);

        depth = 0.0f;

        // A zero-length offset cannot be normalized; -1 marks it.
        if (Vec3Math.isZero(worldPoint.values[3])) {
            worldPoint.values[3] = -1.0f;
            distance = 0.0f;
            int oldState = hitState;
            hitState = 0;
            return false;
        }

        // w receives what normalizeBySquared returns for the squared length.
        worldPoint.values[3] = Vec3Math.normalizeBySquared(localPoint, worldPoint.values[3]);
        hitState = 3;
        return true;
    }

    /**
     * Resets the state, preparing the sensor for reuse.
     */
    public final void reset() {
        hitState = 0;
        distance = 0.0f;
        depth = 0.0f;
        // Only w is cleared; the xyz of worldPoint keep the last target.
        worldPoint.values[3] = 0.0f;
        localPoint.setZero();
    }

    /**
     * Releases all references for cleanup.
     */
    public void dispose() {
        shape = null;
        localPoint = null;
        worldPoint = null;
    }
}
