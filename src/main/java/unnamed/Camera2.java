/*
 * A scene camera built from renderer objects: a projection plus three matrices. Each time its
 * transform is applied, it rebuilds viewProjection as the projection matrix times the inverse of
 * its own transform. releaseReferences frees the projection and drops every matrix, so no method
 * may be called afterwards.
 */
package unnamed;

public class Camera2 extends Actor {
    public Camera2() {
        RenderContext context = GameLoop.renderer;
        projection = context.createCamera();
        viewMatrix = context.createMatrix();
        projectionMatrix = context.createMatrix();
        viewProjection = context.createMatrix();
    }

    /**
     * The quaternion only carries four perspective arguments, which are passed on in index order 0
     * to 3.
     */
    public final void setPerspective(Quaternion perspective) {
        projection.setPerspective(perspective.values[0], perspective.values[1], perspective.values[2], perspective.values[3]);
    }

    public final void updateViewProjection() {
        // The view matrix is the camera transform inverted. Multiplying projection by view means
        // points are first moved into camera space and then projected.
        viewMatrix.copyFrom(transform);
        viewMatrix.invert();
        projection.getProjectionInto(projectionMatrix);
        viewProjection.copyFrom(projectionMatrix);
        viewProjection.multiplyBy(viewMatrix);
    }

    public void applyTransform() {
        super.applyTransform();
        updateViewProjection();
    }

    public void releaseReferences() {
        super.releaseReferences();
        projection.release();
        projection = null;
        viewMatrix = null;
        projectionMatrix = null;
        viewProjection = null;
    }

    public ViewCamera projection;
    private Matrix4 viewMatrix;
    private Matrix4 projectionMatrix;
    public Matrix4 viewProjection;
}
