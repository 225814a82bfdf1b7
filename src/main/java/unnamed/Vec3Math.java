package unnamed;

public class Vec3Math {

    /**
     * Shared scratch values; callers using them must not nest uses of the same one.
     */
    public static Quaternion scratchA = new Quaternion();
    public static Quaternion scratchB = new Quaternion();
    public static Quaternion scratchC;
    public static Quaternion tempA = new Quaternion();
    public static Quaternion tempB = new Quaternion();

    static {
        // Three instances are created and discarded; only scratchC is kept.
        new Quaternion();
        scratchC = new Quaternion();
        new Quaternion();
        new Quaternion();
    }

    /**
     * Scales the X and Z components of a 3D vector by a scalar and stores the result.
     *
     * @param v the input quaternion to scale
     * @param s the scalar multiplier
     * @param r output quaternion; x and z are set, y is unchanged
     */
    public static void scaleXZ(Quaternion v, float s, Quaternion r) {
        r.values[0] = v.values[0] * s;
        r.values[2] = v.values[2] * s;
    }

    /**
     * Scales all three components of a 3D vector by a scalar.
     *
     * @param v the input quaternion to scale
     * @param s the scalar multiplier
     * @param r output quaternion storing the result
     */
    public static void scale(Quaternion v, float s, Quaternion r) {
        r.values[0] = v.values[0] * s;
        r.values[1] = v.values[1] * s;
        r.values[2] = v.values[2] * s;
    }

    /**
     * Subtracts vector a from b
     *
     * @param a first input vector
     * @param b second input vector
     * @param r output difference vector
     */
    public static void subtract(Quaternion a, Quaternion b, Quaternion r) {
        // The result is b - a, not a - b. r may be the same object as a or b, since each component
        // is read before it is written.
        r.values[0] = b.values[0] - a.values[0];
        r.values[1] = b.values[1] - a.values[1];
        r.values[2] = b.values[2] - a.values[2];
    }

    public static void subtractXZ(Quaternion a, Quaternion b, Quaternion r) {
        r.values[0] = b.values[0] - a.values[0];
        r.values[2] = b.values[2] - a.values[2];
    }

    /**
     * Adds vectors a and b component-wise.
     *
     * @param a first input vector
     * @param b second input vector
     * @param r output sum vector
     */
    public static void add(Quaternion a, Quaternion b, Quaternion r) {
        r.values[0] = b.values[0] + a.values[0];
        r.values[1] = b.values[1] + a.values[1];
        r.values[2] = b.values[2] + a.values[2];
    }

    public static void addXZ(Quaternion a, Quaternion b, Quaternion r) {
        r.values[0] = b.values[0] + a.values[0];
        r.values[2] = b.values[2] + a.values[2];
    }

    /**
     * Normalizes a vector to unit length and returns its original magnitude.
     * If the vector is near-zero, it is left unchanged and 0 is returned.
     *
     * @param v the vector to normalize (modified in-place)
     * @return the original magnitude of the input vector, or 0 if near-zero
     */
    public static float normalize(Quaternion v) {
        float sq;
        // isZero is not given an absolute value, but a sum of squares is never negative. Below
        // 1e-5 the vector is left unchanged so the division cannot blow up.
        if (isZero(sq = v.values[0] * v.values[0] + v.values[1] * v.values[1] + v.values[2] * v.values[2])) {
            return 0.0f;
        }

        float m = sqrt(sq);
        // One reciprocal and three multiplies instead of three divisions; e.g. (3,0,4) gives m 5
        // and becomes (0.6,0,0.8).
        float inv = (float) (1.0 / m);
        v.values[0] *= inv;
        v.values[1] *= inv;
        v.values[2] *= inv;
        return m;
    }

    /**
     * Normalizes a vector using a pre-computed squared magnitude.
     * Avoids recomputing the length when it is already known.
     *
     * @param v  the vector to normalize (modified in-place)
     * @param sq pre-computed squared magnitude of the vector
     * @return the original magnitude of the input vector, or 0 if near-zero
     */
    public static float normalizeBySquared(Quaternion v, float sq) {
        // The caller must pass the true squared length of v, or the result is not unit length.
        if (isZero(sq)) {
            return 0.0f;
        }

        float m = sqrt(sq);
        float inv = (float) (1.0 / m);
        v.values[0] *= inv;
        v.values[1] *= inv;
        v.values[2] *= inv;
        return m;
    }

    /**
     * Normalizes a vector in the XZ plane (ignoring y) to unit length.
     * The y component is left unchanged.
     *
     * @param v the vector to normalize (modified in-place)
     * @return the original XZ magnitude, or 0 if near-zero
     */
    public static float normalizeXZ(Quaternion v) {
        float sq;
        if (isZero(sq = v.values[0] * v.values[0] + v.values[2] * v.values[2])) {
            return 0.0f;
        }

        float m = sqrt(sq);
        float inv = (float) (1.0 / m);
        v.values[0] *= inv;
        v.values[2] *= inv;
        return m;
    }

    /**
     * Normalizes a vector in the XZ plane and stores the result in a separate vector.
     * The y component of r is left unchanged.
     *
     * @param v the vector to normalize (not modified)
     * @param r output vector storing the normalized result
     * @return the original XZ magnitude, or 0 if near-zero
     */
    public static float normalizeXZInto(Quaternion v, Quaternion r) {
        float sq;
        if (isZero(sq = v.values[0] * v.values[0] + v.values[2] * v.values[2])) {
            return 0.0f;
        }

        float m = sqrt(sq);
        float inv = (float) (1.0 / m);
        // When r is a different object, v keeps its value; y of r is untouched.
        r.values[0] = v.values[0] * inv;
        r.values[2] = v.values[2] * inv;
        return m;
    }

    /**
     * Computes the dot product of two vectors in the XZ plane.
     * The y components are ignored.
     *
     * @param a first input vector
     * @param b second input vector
     * @return the XZ dot product of a and b
     */
    public static float dotXZ(Quaternion a, Quaternion b) {
        return a.values[0] * b.values[0] + a.values[2] * b.values[2];
    }

    /**
     * Computes the full 3D dot product of two vectors.
     *
     * @param a first input vector
     * @param b second input vector
     * @return the dot product of a and b
     */
    public static float dot(Quaternion a, Quaternion b) {
        return a.values[0] * b.values[0] + a.values[1] * b.values[1] + a.values[2] * b.values[2];
    }

    /**
     * Computes the squared magnitude of a vector.
     *
     * @param v input vector
     * @return the squared magnitude of v
     */
    public static float lengthSquared(Quaternion v) {
        // Also counts y, unlike lengthSquaredXZ; e.g. (1,2,2) gives 9.
        return v.values[0] * v.values[0] + v.values[1] * v.values[1] + v.values[2] * v.values[2];
    }

    /**
     * Computes the squared distance between two points in the XZ plane.
     * The y components are ignored.
     *
     * @param a first input point
     * @param b second input point
     * @return the squared XZ distance between a and b
     */
    public static float distanceSquaredXZ(Quaternion a, Quaternion b) {
        float dx = a.values[0] - b.values[0];
        float dz = a.values[2] - b.values[2];
        return dx * dx + dz * dz;
    }

    /**
     * Computes the squared magnitude of a vector in the XZ plane.
     * The y component is ignored.
     *
     * @param v input vector
     * @return the squared XZ magnitude of v
     */
    public static float lengthSquaredXZ(Quaternion v) {
        return v.values[0] * v.values[0] + v.values[2] * v.values[2];
    }

    /**
     * Computes the cross product of two vectors a × b.
     *
     * @param a first input vector
     * @param b second input vector
     * @param r output vector storing the cross product result
     */
    public static void cross(Quaternion a, Quaternion b, Quaternion r) {
        // r must not be a or b, since later components read values already overwritten.
        r.values[0] = a.values[1] * b.values[2] - a.values[2] * b.values[1];
        r.values[1] = a.values[2] * b.values[0] - a.values[0] * b.values[2];
        r.values[2] = a.values[0] * b.values[1] - a.values[1] * b.values[0];
    }

    /**
     * Computes the square root of a float value.
     *
     * @param value the input value
     * @return the square root as a float
     */
    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    /**
     * Computes the square root of a double value.
     *
     * @param value the input value
     * @return the square root as a float
     */
    public static float sqrtDouble(double value) {
        return (float) Math.sqrt(value);
    }

    /**
     * Computes the cosine of an angle in degrees.
     *
     * @param degrees the angle in degrees
     * @return the cosine of the angle
     */
    public static float cosDeg(float degrees) {
        // 0.01745328 is close to pi/180, so 180 degrees gives roughly -1.
        return (float) Math.cos(degrees * 0.01745328f);
    }

    /**
     * Computes the sine of an angle in degrees.
     *
     * @param degrees the angle in degrees
     * @return the sine of the angle
     */
    public static float sinDeg(float degrees) {
        return (float) Math.sin(degrees * 0.01745328f);
    }

    /**
     * Clamps a float value to the range [-1, 1].
     * The lo and hi arguments are not used.
     *
     * @param value the input value
     * @return clamped value in [-1, 1]
     */
    public static float clamp(float value, float lo, float hi) {
        // Always clamps to [-1, 1], e.g. as a guard before acos or asin.
        if (value > 1.0f) {
            return 1.0f;
        } else if (value < -1.0f) {
            return -1.0f;
        }
        return value;
    }

    /**
     * Checks whether an absolute value is near zero.
     * @param value the value to test
     * @return true if the absolute value of the input is near zero
     */
    public static boolean isNearZero(float value) {
        if (value < 0.0f)
            value = -value;
        return isZero(value);
    }

    /**
     * Checks whether a value is below 1e-5 (negative values included).
     * @param value the value to test
     * @return true if the value is below 1e-5
     */
    public static boolean isZero(float value) {
        // Any negative value counts as zero here; use isNearZero to test magnitude.
        if (value < 1e-5f) {
            return true;
        }
        return false;
    }

    /**
     * Linearly maps a value from one range to another.
     * @param x0 start of the source range
     * @param y0 start of the destination range
     * @param x1 end of the source range
     * @param y1 end of the destination range
     * @param x the input value
     * @return remapped value, or 0 if the source range is empty
     */
    public static float remap(float x0, float y0, float x1, float y1, float x) {
        if (x1 == x0) {
            return 0.0f;
        }
        // e.g. mapping 5 from [0,10] onto [100,200] gives 150. Only an exactly equal range is
        // caught; nearly equal ranges can give huge results.
        return y0 + (x - x0) * (y1 - y0) / (x1 - x0);
    }

    public static float inverseLerp(float a, float b, float x) {
        float t;
        // Ranges shorter than 1e-5 return 0 instead of dividing.
        if (isNearZero(t = b - a)) {
            return 0.0f;
        }
        return (x - a) / t;
    }

    /**
     * Evaluates the quadratic Bezier curve at parameter t
     */
    public static float quadraticBezier(float pa, float pb, float pc, float t) {
        float u = 1.0f - t;
        // t=0 gives pa, t=1 gives pc, t=0.5 gives 0.25pa + 0.5pb + 0.25pc.
        return u * u * pa + t * 2.0f * u * pb + t * t * pc;
    }

    public static void bezierPoint(Quaternion pa, Quaternion pb, Quaternion pc, float t, Quaternion r) {
        float u = 1.0f - t;
        float u2 = u * u;
        float t2 = t * t;
        // All components are computed before writing, so r may be one of the inputs.
        float x = u2 * pa.values[0] + t * 2.0f * u * pb.values[0] + t2 * pc.values[0];
        float y = u2 * pa.values[1] + t * 2.0f * u * pb.values[1] + t2 * pc.values[1];
        float z = u2 * pa.values[2] + t * 2.0f * u * pb.values[2] + t2 * pc.values[2];
        r.values[0] = x;
        r.values[1] = y;
        r.values[2] = z;
    }
}
