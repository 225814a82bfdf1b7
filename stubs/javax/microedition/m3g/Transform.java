/*
 * Stand-in for JSR-184 javax.microedition.m3g.Transform: a 4x4 float matrix
 * stored row-major, identity when created. Only the members the game calls
 * are public; the matrix arithmetic is computed for real because the game
 * reads positions back out of it.
 */
package javax.microedition.m3g;

/**
 * A generic 4x4 matrix. Vectors are column vectors: transforming v gives
 * M*v, and every post-operation X gives this = this*X.
 */
public class Transform {

    /** The 16 elements, row-major: element (row r, column c) is m[r*4+c]. */
    final float[] m = new float[16];

    /**
     * Creates an identity matrix.
     */
    public Transform() {
        setIdentity();
    }

    /**
     * Replaces this matrix with the identity matrix.
     */
    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = 0.0f;
        }
        m[0] = 1.0f;
        m[5] = 1.0f;
        m[10] = 1.0f;
        m[15] = 1.0f;
    }

    /**
     * Copies the given matrix into this one.
     *
     * @param transform the matrix to copy
     * @throws NullPointerException if transform is null
     */
    public void set(Transform transform) {
        if (transform == null) {
            throw new NullPointerException("transform");
        }
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    /**
     * Multiplies this matrix from the right by the given one: this = this * transform.
     *
     * @param transform the right-hand matrix (may be this matrix itself)
     * @throws NullPointerException if transform is null
     */
    public void postMultiply(Transform transform) {
        if (transform == null) {
            throw new NullPointerException("transform");
        }
        postMultiply(transform.m);
    }

    /**
     * Multiplies this matrix from the right by a translation matrix.
     *
     * @param tx translation along X
     * @param ty translation along Y
     * @param tz translation along Z
     */
    public void postTranslate(float tx, float ty, float tz) {
        // Only the last column changes: col3 = M * (tx, ty, tz, 1).
        for (int r = 0; r < 4; r++) {
            int i = r * 4;
            m[i + 3] = (float) ((double) m[i] * tx + (double) m[i + 1] * ty
                    + (double) m[i + 2] * tz + m[i + 3]);
        }
    }

    /**
     * Multiplies this matrix from the right by a scale matrix.
     *
     * @param sx scale along X
     * @param sy scale along Y
     * @param sz scale along Z
     */
    public void postScale(float sx, float sy, float sz) {
        for (int r = 0; r < 4; r++) {
            int i = r * 4;
            m[i] *= sx;
            m[i + 1] *= sy;
            m[i + 2] *= sz;
        }
    }

    /**
     * Multiplies this matrix from the right by a rotation of the given angle
     * about the given axis. The axis need not be unit length.
     *
     * @param angle the angle in degrees (counter-clockwise about the axis)
     * @param ax axis X
     * @param ay axis Y
     * @param az axis Z
     * @throws IllegalArgumentException if the axis is zero and the angle is not
     */
    public void postRotate(float angle, float ax, float ay, float az) {
        float[] q = new float[4];
        Transformable.axisAngleToQuat(angle, ax, ay, az, q);
        postRotateQuat(q[0], q[1], q[2], q[3]);
    }

    /**
     * Replaces this matrix with its inverse.
     *
     * @throws ArithmeticException if this matrix cannot be inverted
     */
    public void invert() {
        // Gauss-Jordan elimination with partial pivoting, in double precision.
        double[] a = new double[16];
        double[] inv = new double[16];
        for (int i = 0; i < 16; i++) {
            a[i] = m[i];
        }
        inv[0] = 1.0;
        inv[5] = 1.0;
        inv[10] = 1.0;
        inv[15] = 1.0;
        for (int col = 0; col < 4; col++) {
            int pivotRow = col;
            double best = Math.abs(a[col * 4 + col]);
            for (int r = col + 1; r < 4; r++) {
                double v = Math.abs(a[r * 4 + col]);
                if (v > best) {
                    best = v;
                    pivotRow = r;
                }
            }
            if (best < 1.0e-30) {
                throw new ArithmeticException("singular matrix");
            }
            if (pivotRow != col) {
                swapRows(a, pivotRow, col);
                swapRows(inv, pivotRow, col);
            }
            double p = a[col * 4 + col];
            for (int c = 0; c < 4; c++) {
                a[col * 4 + c] /= p;
                inv[col * 4 + c] /= p;
            }
            for (int r = 0; r < 4; r++) {
                if (r == col) {
                    continue;
                }
                double f = a[r * 4 + col];
                if (f != 0.0) {
                    for (int c = 0; c < 4; c++) {
                        a[r * 4 + c] -= f * a[col * 4 + c];
                        inv[r * 4 + c] -= f * inv[col * 4 + c];
                    }
                }
            }
        }
        float[] result = new float[16];
        for (int i = 0; i < 16; i++) {
            float v = (float) inv[i];
            if (Float.isNaN(v) || Float.isInfinite(v)) {
                throw new ArithmeticException("singular matrix");
            }
            result[i] = v;
        }
        System.arraycopy(result, 0, m, 0, 16);
    }

    /**
     * Multiplies each 4-element vector in the array by this matrix, in place:
     * (x, y, z, w) is replaced by M * (x, y, z, w).
     *
     * @param vectors consecutive 4-element vectors
     * @throws NullPointerException if vectors is null
     * @throws IllegalArgumentException if the length is not a multiple of 4
     */
    public void transform(float[] vectors) {
        if (vectors == null) {
            throw new NullPointerException("vectors");
        }
        if (vectors.length % 4 != 0) {
            throw new IllegalArgumentException("length not a multiple of 4");
        }
        for (int v = 0; v < vectors.length; v += 4) {
            double x = vectors[v];
            double y = vectors[v + 1];
            double z = vectors[v + 2];
            double w = vectors[v + 3];
            for (int r = 0; r < 4; r++) {
                int i = r * 4;
                vectors[v + r] = (float) (m[i] * x + m[i + 1] * y + m[i + 2] * z + m[i + 3] * w);
            }
        }
    }

    /**
     * this = this * b, where b is a row-major 4x4 array (it may alias m).
     */
    void postMultiply(float[] b) {
        float[] result = new float[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                double s = 0.0;
                for (int k = 0; k < 4; k++) {
                    s += (double) m[r * 4 + k] * b[k * 4 + c];
                }
                result[r * 4 + c] = (float) s;
            }
        }
        System.arraycopy(result, 0, m, 0, 16);
    }

    /**
     * this = this * rotation matrix of the unit quaternion (qx, qy, qz, qw).
     */
    void postRotateQuat(float qx, float qy, float qz, float qw) {
        float[] r = new float[16];
        quatToMatrix(qx, qy, qz, qw, r);
        postMultiply(r);
    }

    /**
     * Writes the 4x4 rotation matrix of a unit quaternion (x, y, z, w) into out.
     */
    static void quatToMatrix(float qx, float qy, float qz, float qw, float[] out) {
        double x = qx;
        double y = qy;
        double z = qz;
        double w = qw;
        out[0] = (float) (1.0 - 2.0 * (y * y + z * z));
        out[1] = (float) (2.0 * (x * y - w * z));
        out[2] = (float) (2.0 * (x * z + w * y));
        out[3] = 0.0f;
        out[4] = (float) (2.0 * (x * y + w * z));
        out[5] = (float) (1.0 - 2.0 * (x * x + z * z));
        out[6] = (float) (2.0 * (y * z - w * x));
        out[7] = 0.0f;
        out[8] = (float) (2.0 * (x * z - w * y));
        out[9] = (float) (2.0 * (y * z + w * x));
        out[10] = (float) (1.0 - 2.0 * (x * x + y * y));
        out[11] = 0.0f;
        out[12] = 0.0f;
        out[13] = 0.0f;
        out[14] = 0.0f;
        out[15] = 1.0f;
    }

    private static void swapRows(double[] a, int r1, int r2) {
        for (int c = 0; c < 4; c++) {
            double t = a[r1 * 4 + c];
            a[r1 * 4 + c] = a[r2 * 4 + c];
            a[r2 * 4 + c] = t;
        }
    }
}
