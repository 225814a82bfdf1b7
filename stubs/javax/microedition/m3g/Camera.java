/*
 * Stand-in for JSR-184 javax.microedition.m3g.Camera: a node defining a
 * projection. The projection matrix is computed for real (the game maps
 * points to the screen with it). Not final: the game subclasses it. Only the
 * members the game calls are public.
 */
package javax.microedition.m3g;

/**
 * A camera node with a generic or perspective projection.
 */
public class Camera extends Node {

    /** Camera.GENERIC */
    static final int GENERIC = 48;
    /** Camera.PERSPECTIVE */
    static final int PERSPECTIVE = 50;

    /** The projection type: GENERIC (identity matrix) until setPerspective. */
    int projectionType = GENERIC;

    /** Perspective parameters. */
    float fovy, aspectRatio, near, far;

    /** The matrix of a GENERIC projection (identity by default). */
    final Transform generic = new Transform();

    /**
     * Creates a camera with a GENERIC identity projection.
     */
    public Camera() {
    }

    /**
     * Sets a perspective projection.
     *
     * @param fovy vertical field of view in degrees, 0 &lt; fovy &lt; 180
     * @param aspectRatio width / height, &gt; 0
     * @param near distance to the near plane, &gt; 0
     * @param far distance to the far plane, &gt; 0 and != near
     * @throws IllegalArgumentException if a parameter is out of range
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (!(fovy > 0.0f && fovy < 180.0f) || !(aspectRatio > 0.0f)
                || !(near > 0.0f) || !(far > 0.0f) || near == far) {
            throw new IllegalArgumentException("bad perspective parameters");
        }
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
        projectionType = PERSPECTIVE;
    }

    /**
     * Writes the projection matrix into the given transform. For a
     * perspective projection, with h = tan(fovy / 2), it is
     * [1/(aspect*h) 0 0 0; 0 1/h 0 0; 0 0 -(f+n)/(f-n) -2fn/(f-n); 0 0 -1 0].
     *
     * @param transform the matrix to overwrite, or null to query the type only
     * @return the projection type: 48 (GENERIC) or 50 (PERSPECTIVE)
     */
    public int getProjection(Transform transform) {
        if (transform != null) {
            if (projectionType == PERSPECTIVE) {
                double h = Math.tan(Math.toRadians(fovy) / 2.0);
                double n = near;
                double f = far;
                float[] m = transform.m;
                for (int i = 0; i < 16; i++) {
                    m[i] = 0.0f;
                }
                m[0] = (float) (1.0 / (aspectRatio * h));
                m[5] = (float) (1.0 / h);
                m[10] = (float) (-(f + n) / (f - n));
                m[11] = (float) (-2.0 * f * n / (f - n));
                m[14] = -1.0f;
            } else {
                transform.set(generic);
            }
        }
        return projectionType;
    }

    Object3D newBlank() {
        return new Camera();
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        Camera c = (Camera) copy;
        c.projectionType = projectionType;
        c.fovy = fovy;
        c.aspectRatio = aspectRatio;
        c.near = near;
        c.far = far;
        c.generic.set(generic);
    }
}
