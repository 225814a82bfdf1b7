package unnamed;

/**
 * A projection as the renderer creates it.
 */
public interface ViewCamera {

    public void setPerspective(float fovy, float aspect, float near, float far);

    /**
     * The caller owns the matrix; the current projection is written into it.
     */
    public void getProjectionInto(Matrix4 matrix);

    public void release();
}
