package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * The renderer's camera: an M3G Camera with the viewport it is drawn into, the whole canvas.
 */
public final class ScreenCamera extends Camera implements ViewCamera {
    public ShortQuad viewport;

    public ScreenCamera() {
        this.viewport = new ShortQuad();
        // The canvas size is taken once, here; a later change of size is not seen.
        this.viewport.width = (short)GameLoop.canvasWidth;
        this.viewport.height = (short)GameLoop.canvasHeight;
    }

    public final void getProjectionInto(Matrix4 matrix) {
        // The matrix must be an M3G Transform, such as Transform3D, or the cast throws
        // ClassCastException.
        this.getProjection((Transform)matrix);
    }

    public final void release() {
        this.viewport = null;
    }
}
