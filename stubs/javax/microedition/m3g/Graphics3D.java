/*
 * Stand-in for JSR-184 javax.microedition.m3g.Graphics3D: the rendering
 * context singleton. This stand-in does not draw anything: binding, clearing,
 * camera, viewport and render calls are accepted and have no visible effect.
 * Argument checks are kept minimal on purpose (render accepts a null
 * transform and does not require a bound camera). Only the members the game
 * calls are public.
 */
package javax.microedition.m3g;

/**
 * The 3D rendering context.
 */
public class Graphics3D {

    /** The singleton. */
    private static Graphics3D instance;

    /** The bound target (an lcdui Graphics in the game), or null. */
    private Object target;

    private Graphics3D() {
    }

    /**
     * Returns the Graphics3D singleton.
     *
     * @return the rendering context
     */
    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /**
     * Binds a rendering target. Nothing is drawn to it.
     *
     * @param target an lcdui Graphics or an Image2D
     * @throws NullPointerException if target is null
     */
    public void bindTarget(Object target) {
        if (target == null) {
            throw new NullPointerException("target");
        }
        this.target = target;
    }

    /**
     * Releases the rendering target.
     */
    public void releaseTarget() {
        target = null;
    }

    /**
     * Clears the viewport; does nothing in this stand-in.
     *
     * @param background the clear settings, or null for the defaults
     */
    public void clear(Background background) {
    }

    /**
     * Sets the camera and its transform; ignored by this stand-in.
     *
     * @param camera the camera, or null
     * @param transform the camera-to-world transform, or null for identity
     */
    public void setCamera(Camera camera, Transform transform) {
    }

    /**
     * Sets the viewport; ignored by this stand-in.
     *
     * @param x left
     * @param y top
     * @param width width
     * @param height height
     */
    public void setViewport(int x, int y, int width, int height) {
    }

    /**
     * Renders a node; draws nothing in this stand-in.
     *
     * @param node the node to render
     * @param transform its model-to-world transform, or null for identity
     */
    public void render(Node node, Transform transform) {
    }
}
