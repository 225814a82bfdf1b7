/*
 * Stand-in for JSR-184 javax.microedition.m3g.Graphics3D: the rendering
 * context singleton. This stand-in draws no models: camera and render calls
 * are accepted and have no visible effect. clear fills the viewport of a
 * bound lcdui Graphics with the background's colour, as JSR-184 does.
 * Argument checks are kept minimal on purpose (render accepts a null
 * transform and does not require a bound camera). Only the members the game
 * calls are public.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * The 3D rendering context.
 */
public class Graphics3D {

    /** The singleton. */
    private static Graphics3D instance;

    /** The bound target (an lcdui Graphics in the game), or null. */
    private Object target;

    /** The viewport set since the target was bound (x, y, width, height), or null. */
    private int[] viewport;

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
     * Binds a rendering target; the viewport is the whole target until one is set.
     *
     * @param target an lcdui Graphics or an Image2D
     * @throws NullPointerException if target is null
     */
    public void bindTarget(Object target) {
        if (target == null) {
            throw new NullPointerException("target");
        }
        // Rebinding just replaces the target here; JSR-184 throws IllegalStateException if one is
        // already bound.
        this.target = target;
        viewport = null;
    }

    /**
     * Releases the rendering target.
     */
    public void releaseTarget() {
        target = null;
    }

    /**
     * Clears the viewport of a bound lcdui Graphics (its clip area when no viewport was set) to
     * the background's colour, when colour clearing is enabled; a null background clears to
     * black. There is no depth buffer to clear.
     *
     * @param background the clear settings, or null for the defaults
     */
    public void clear(Background background) {
        // Without a bound Graphics this does nothing; JSR-184 throws IllegalStateException when no
        // target is bound.
        if (target instanceof Graphics && (background == null || background.colorClearEnabled)) {
            Graphics g = (Graphics) target;
            int color = g.getColor();
            g.setColor(background == null ? 0 : background.color & 0xFFFFFF);
            if (viewport == null) {
                g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
            } else {
                g.fillRect(viewport[0], viewport[1], viewport[2], viewport[3]);
            }
            g.setColor(color);
        }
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
     * Sets the viewport that clear fills.
     *
     * @param x left
     * @param y top
     * @param width width
     * @param height height
     */
    public void setViewport(int x, int y, int width, int height) {
        viewport = new int[] { x, y, width, height };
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
