package unnamed;

/**
 * Camera actor that rebuilds its view-projection matrix each time its transform is applied.
 */
public class Camera2 extends Actor {
    public Camera2() {
        RenderContext context = GameLoop.renderer;
        projection = context.createCamera();
        viewMatrix = context.createMatrix();
        tempMatrix = context.createMatrix();
        modelMatrix = context.createMatrix();
    }

    public final void setPerspective(Quaternion values) {
        projection.setPerspective(values.values[0], values.values[1], values.values[2], values.values[3]);
    }

    public final void loadFrame() {
        // The view matrix is the inverse of the camera's world transform.
        viewMatrix.copyFrom(transform);
        viewMatrix.invert();
        projection.getProjectionInto(tempMatrix);
        // Combined matrix = projection × view; the order of these calls sets the order of the
        // multiplication.
        modelMatrix.copyFrom(tempMatrix);
        modelMatrix.multiplyBy(viewMatrix);
    }

    public void applyTransform() {
        super.applyTransform();
        // Runs after the base transform so the inverse uses the transform just updated.
        loadFrame();
    }

    public void releaseReferences() {
        super.releaseReferences();
        // Only the projection object is released explicitly; the matrices are just dropped.
        projection.release();
        projection = null;
        viewMatrix = null;
        tempMatrix = null;
        modelMatrix = null;
    }

    public ViewCamera projection;
    private Matrix4 viewMatrix;
    private Matrix4 tempMatrix;
    public Matrix4 modelMatrix;
}
