/*
 * Stand-in for JSR-184 javax.microedition.m3g.Transformable: an object with
 * a translation T, an orientation R (kept as a unit quaternion), a scale S
 * and a general matrix M (identity unless the Loader sets one). Its composite
 * transform is T*R*S*M. The ORIENTATION, SCALE and TRANSLATION animation
 * properties are applied here. Only the members the game calls are public.
 */
package javax.microedition.m3g;

/**
 * Base class of the objects that have a position, orientation and scale.
 */
public abstract class Transformable extends Object3D {

    /** AnimationTrack.ORIENTATION */
    static final int ORIENTATION = 268;
    /** AnimationTrack.SCALE */
    static final int SCALE = 270;
    /** AnimationTrack.TRANSLATION */
    static final int TRANSLATION = 275;

    /** Translation T. */
    float tx, ty, tz;

    /** Orientation R as a unit quaternion (x, y, z, w). */
    float qx, qy, qz, qw = 1.0f;

    /** Scale S. */
    float sx = 1.0f, sy = 1.0f, sz = 1.0f;

    /** General matrix M. */
    final Transform matrix = new Transform();

    /** Only the classes of this package may extend Transformable directly. */
    Transformable() {
    }

    /**
     * Sets the translation component.
     *
     * @param tx X
     * @param ty Y
     * @param tz Z
     */
    public void setTranslation(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    /**
     * Adds the given offset to the translation component.
     *
     * @param tx X offset
     * @param ty Y offset
     * @param tz Z offset
     */
    public void translate(float tx, float ty, float tz) {
        this.tx += tx;
        this.ty += ty;
        this.tz += tz;
    }

    /**
     * Sets the scale component.
     *
     * @param sx X scale
     * @param sy Y scale
     * @param sz Z scale
     */
    public void setScale(float sx, float sy, float sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    /**
     * Replaces the orientation component with a rotation of the given angle
     * about the given axis (need not be unit length).
     *
     * @param angle angle in degrees
     * @param ax axis X
     * @param ay axis Y
     * @param az axis Z
     * @throws IllegalArgumentException if the axis is zero and the angle is not
     */
    public void setOrientation(float angle, float ax, float ay, float az) {
        float[] q = new float[4];
        axisAngleToQuat(angle, ax, ay, az, q);
        qx = q[0];
        qy = q[1];
        qz = q[2];
        qw = q[3];
    }

    /**
     * Multiplies the orientation component from the right by a rotation of
     * the given angle about the given axis: R = R * rotation.
     *
     * @param angle angle in degrees
     * @param ax axis X
     * @param ay axis Y
     * @param az axis Z
     * @throws IllegalArgumentException if the axis is zero and the angle is not
     */
    public void postRotate(float angle, float ax, float ay, float az) {
        float[] b = new float[4];
        axisAngleToQuat(angle, ax, ay, az, b);
        double x1 = qx, y1 = qy, z1 = qz, w1 = qw;
        double x2 = b[0], y2 = b[1], z2 = b[2], w2 = b[3];
        double w = w1 * w2 - x1 * x2 - y1 * y2 - z1 * z2;
        double x = w1 * x2 + x1 * w2 + y1 * z2 - z1 * y2;
        double y = w1 * y2 - x1 * z2 + y1 * w2 + z1 * x2;
        double z = w1 * z2 + x1 * y2 - y1 * x2 + z1 * w2;
        setQuaternion(x, y, z, w);
    }

    /**
     * Writes the orientation component as an angle and an axis:
     * angleAxis = {angle in degrees, ax, ay, az}, with a unit axis. The
     * identity orientation gives angle 0 and axis (0, 0, 0).
     *
     * @param angleAxis array of at least 4 elements
     * @throws NullPointerException if angleAxis is null
     * @throws IllegalArgumentException if angleAxis has fewer than 4 elements
     */
    public void getOrientation(float[] angleAxis) {
        if (angleAxis == null) {
            throw new NullPointerException("angleAxis");
        }
        if (angleAxis.length < 4) {
            throw new IllegalArgumentException("angleAxis.length < 4");
        }
        double s = Math.sqrt((double) qx * qx + (double) qy * qy + (double) qz * qz);
        if (s == 0.0 || Double.isNaN(s)) {
            angleAxis[0] = 0.0f;
            angleAxis[1] = 0.0f;
            angleAxis[2] = 0.0f;
            angleAxis[3] = 0.0f;
            return;
        }
        angleAxis[0] = (float) Math.toDegrees(2.0 * Math.atan2(s, qw));
        angleAxis[1] = (float) (qx / s);
        angleAxis[2] = (float) (qy / s);
        angleAxis[3] = (float) (qz / s);
    }

    /**
     * Writes the composite transform T*R*S*M into the given matrix.
     *
     * @param transform the matrix to overwrite
     * @throws NullPointerException if transform is null
     */
    public void getCompositeTransform(Transform transform) {
        if (transform == null) {
            throw new NullPointerException("transform");
        }
        transform.setIdentity();
        transform.postTranslate(tx, ty, tz);
        transform.postRotateQuat(qx, qy, qz, qw);
        transform.postScale(sx, sy, sz);
        transform.postMultiply(matrix.m);
    }

    // ------------------------------------------------------------------
    // Package-private machinery

    /**
     * Stores the normalised quaternion; a zero (or invalid) one becomes the identity.
     */
    void setQuaternion(double x, double y, double z, double w) {
        double len = Math.sqrt(x * x + y * y + z * z + w * w);
        if (len == 0.0 || Double.isNaN(len) || Double.isInfinite(len)) {
            qx = 0.0f;
            qy = 0.0f;
            qz = 0.0f;
            qw = 1.0f;
            return;
        }
        qx = (float) (x / len);
        qy = (float) (y / len);
        qz = (float) (z / len);
        qw = (float) (w / len);
    }

    /**
     * Converts an angle in degrees and an axis to a unit quaternion (x, y, z, w).
     * A zero axis is allowed only with a zero angle, and gives the identity.
     */
    static void axisAngleToQuat(float angle, float ax, float ay, float az, float[] q) {
        double len = Math.sqrt((double) ax * ax + (double) ay * ay + (double) az * az);
        if (len == 0.0) {
            if (angle != 0.0f) {
                throw new IllegalArgumentException("zero rotation axis with a nonzero angle");
            }
            q[0] = 0.0f;
            q[1] = 0.0f;
            q[2] = 0.0f;
            q[3] = 1.0f;
            return;
        }
        double half = Math.toRadians(angle) / 2.0;
        double s = Math.sin(half) / len;
        q[0] = (float) (ax * s);
        q[1] = (float) (ay * s);
        q[2] = (float) (az * s);
        q[3] = (float) Math.cos(half);
    }

    boolean supportsProperty(int property) {
        return property == ORIENTATION || property == SCALE || property == TRANSLATION
                || super.supportsProperty(property);
    }

    void applyProperty(int property, float[] value) {
        if (property == ORIENTATION && value.length >= 4) {
            setQuaternion(value[0], value[1], value[2], value[3]);
        } else if (property == TRANSLATION && value.length >= 3) {
            tx = value[0];
            ty = value[1];
            tz = value[2];
        } else if (property == SCALE && value.length >= 3) {
            sx = value[0];
            sy = value[1];
            sz = value[2];
        } else if (property == SCALE && value.length >= 1) {
            sx = value[0];
            sy = value[0];
            sz = value[0];
        } else {
            super.applyProperty(property, value);
        }
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        Transformable t = (Transformable) copy;
        t.tx = tx;
        t.ty = ty;
        t.tz = tz;
        t.qx = qx;
        t.qy = qy;
        t.qz = qz;
        t.qw = qw;
        t.sx = sx;
        t.sy = sy;
        t.sz = sz;
        t.matrix.set(matrix);
    }
}
