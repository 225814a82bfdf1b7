/*
 * Stand-in for JSR-184 javax.microedition.m3g.Background: the clear colour
 * and clear flags used by Graphics3D.clear. It draws nothing; it keeps the
 * values the game sets. Only the members the game calls are public.
 */
package javax.microedition.m3g;

/**
 * Settings for clearing the colour and depth buffers.
 */
public class Background extends Object3D {

    /** Clear colour, 0xAARRGGBB; 0 by default. */
    int color;

    /** Colour clear enable, true by default. */
    boolean colorClearEnabled = true;

    /** Depth clear enable, true by default. */
    boolean depthClearEnabled = true;

    /**
     * Creates a background that clears to transparent black.
     */
    public Background() {
    }

    /**
     * Sets the clear colour.
     *
     * @param argb colour as 0xAARRGGBB
     */
    public void setColor(int argb) {
        color = argb;
    }

    /**
     * Enables or disables clearing the colour buffer.
     *
     * @param enable true to enable
     */
    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }

    /**
     * Enables or disables clearing the depth buffer.
     *
     * @param enable true to enable
     */
    public void setDepthClearEnable(boolean enable) {
        depthClearEnabled = enable;
    }

    Object3D newBlank() {
        return new Background();
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        Background b = (Background) copy;
        b.color = color;
        b.colorClearEnabled = colorClearEnabled;
        b.depthClearEnabled = depthClearEnabled;
    }
}
