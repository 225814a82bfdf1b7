/*
 * Stand-in for JSR-184 javax.microedition.m3g.PolygonMode: polygon-level
 * state. It draws nothing; it keeps the culling mode and perspective
 * correction flag the game sets. Only the members the game calls are public.
 */
package javax.microedition.m3g;

/**
 * Culling (and, in the real API, winding, shading and lighting) settings.
 */
public class PolygonMode extends Object3D {

    /** PolygonMode.CULL_BACK */
    static final int CULL_BACK = 160;
    /** PolygonMode.CULL_NONE */
    static final int CULL_NONE = 162;

    /** Culling mode, CULL_BACK by default. */
    int culling = CULL_BACK;

    /** Perspective correction flag, false by default. */
    boolean perspectiveCorrection;

    /**
     * Creates a polygon mode with back-face culling and no perspective correction.
     */
    public PolygonMode() {
    }

    /**
     * Sets the culling mode.
     *
     * @param mode CULL_BACK (160), CULL_FRONT (161) or CULL_NONE (162)
     * @throws IllegalArgumentException for any other value
     */
    public void setCulling(int mode) {
        if (mode < CULL_BACK || mode > CULL_NONE) {
            throw new IllegalArgumentException("culling mode " + mode);
        }
        culling = mode;
    }

    /**
     * Enables or disables perspective correction.
     *
     * @param enable true to enable
     */
    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }

    Object3D newBlank() {
        return new PolygonMode();
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        PolygonMode p = (PolygonMode) copy;
        p.culling = culling;
        p.perspectiveCorrection = perspectiveCorrection;
    }
}
