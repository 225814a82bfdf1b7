/*
 * Stand-in for JSR-184 javax.microedition.m3g.CompositingMode: per-pixel
 * compositing state. It draws nothing; it keeps the depth test and depth
 * write flags the game sets. Only the members the game calls are public.
 */
package javax.microedition.m3g;

/**
 * Depth buffer (and, in the real API, blending) settings.
 */
public class CompositingMode extends Object3D {

    /** Depth test enable, true by default. */
    boolean depthTestEnabled = true;

    /** Depth write enable, true by default. */
    boolean depthWriteEnabled = true;

    /**
     * Creates a compositing mode with depth test and depth write enabled.
     */
    public CompositingMode() {
    }

    /**
     * Enables or disables the depth test.
     *
     * @param enable true to enable
     */
    public void setDepthTestEnable(boolean enable) {
        depthTestEnabled = enable;
    }

    /**
     * Enables or disables writing to the depth buffer.
     *
     * @param enable true to enable
     */
    public void setDepthWriteEnable(boolean enable) {
        depthWriteEnabled = enable;
    }

    Object3D newBlank() {
        return new CompositingMode();
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        CompositingMode c = (CompositingMode) copy;
        c.depthTestEnabled = depthTestEnabled;
        c.depthWriteEnabled = depthWriteEnabled;
    }
}
