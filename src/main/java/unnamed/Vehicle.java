package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The court: where a player's hand meets the ball for each shot (relative to the player), the
 * block height, the coconut's place, and the horizontally scrolling background image.
 */
public final class Vehicle {
    // Last constructed instance, cleared by release()
    public static Vehicle instance;

    // Scrolling background image and its scroll state
    private Sized background;
    /**
     * Horizontal offset into the background image, kept in [0, imageWidth) by advance().
     */
    private int scrollX;
    /**
     * Changes by 2 per step and is never wrapped or read for drawing.
     */
    private int scrollY;
    private int imageWidth;
    private int imageHeight;

    // Contact points of the shots, the coconut's centre and spread
    public Quaternion setContact;
    public Quaternion bumpContact;
    public Quaternion rushContact;
    public Quaternion spikeContact;
    public Quaternion feintContact;
    public Quaternion spikeCurveStart;
    public Quaternion spikeCurveControl;
    public Quaternion spikeCurveEnd;
    public Quaternion feintCurveEnd;
    public Quaternion feintCurveControl;
    public Quaternion feintCurveStart;
    public Quaternion coconutCentre;
    public Quaternion coconutSpread;

    public float blockHeight;

    private int pendingState;
    /**
     * Pixels moved along x per advance() call.
     */
    public int scrollStep;
    /**
     * 1 scrolls left, -1 scrolls right, any other value holds still.
     */
    public byte direction;

    public Vehicle() {
        this.pendingState = 0;
        this.scrollStep = 5;
        // Each new instance replaces the shared reference.
        instance = this;

        setContact = new Quaternion();
        setContact.setXyz(-0.159f, 29.766f, -0.526f);

        bumpContact = new Quaternion();
        bumpContact.setXyz(0.0f, 15.486f, 4.964f);

        rushContact = new Quaternion();
        rushContact.setXyz(0.0f, 10.178f, 14.295f);

        spikeContact = new Quaternion();
        spikeContact.setXyz(-3.73f, 50.423f, 1.483f);

        feintContact = new Quaternion();
        feintContact.setXyz(-4.946f, 44.398f, -3.54f);

        blockHeight = 39.629f;

        spikeCurveStart = new Quaternion();
        spikeCurveControl = new Quaternion();
        spikeCurveEnd = new Quaternion();

        spikeCurveStart.setXyz(-6.067f, 47.139f, 0.0f);
        spikeCurveControl.setXyz(-6.067f, 49.538f, 5.0f);
        spikeCurveEnd.setXyz(-6.067f, 44.613f, 8.0f);

        feintCurveEnd = new Quaternion();
        feintCurveEnd.setXyz(-3.516f, 43.338f, -6.494f);

        feintCurveControl = new Quaternion();
        feintCurveControl.setXyz(-3.516f, 46.311f, -0.961f);

        feintCurveStart = new Quaternion();
        feintCurveStart.setXyz(-3.516f, 42.677f, 3.664f);

        coconutCentre = new Quaternion();
        coconutCentre.setXyz(-10.586f, 79.862f, -36.792f);

        coconutSpread = new Quaternion();
        coconutSpread.setXyz(9.066601f, 5.5668f, 9.096001f);
    }

    /**
     * Loads the background image from a resource path.
     * Caches the image and its dimensions for rendering.
     */
    public final void loadTexture(String path) {
        // When loading yields null, the previous dimensions stay.
        background = GameLoop.platform.loadImage(path);
        if (background != null) {
            imageWidth = background.getWidth();
            imageHeight = background.getHeight();
        }
    }

    /**
     * Returns a shared offset of 48 along x, negative when direction is -1.
     */
    public static Quaternion startPoint(int direction) {
        if (direction == -1) {
            // The scratch vector is shared, so the result is overwritten by the next call that
            // uses it.
            Vec3Math.scratchA.setXyz(-48.0f, 0.0f, 0.0f);
        } else {
            Vec3Math.scratchA.setXyz(48.0f, 0.0f, 0.0f);
        }
        return Vec3Math.scratchA;
    }

    /**
     * Classifies a point: 4 when |x| is below 30, else 8; plus 1 when z is negative, else 2.
     */
    public static int classifyPoint(Quaternion point) {
        int flags;
        // Example: (20, 0, -3) gives 4|1 = 5; (40, 0, 3) gives 8|2 = 10.
        if (MathUtils.absValue(point.values[0]) < 30.0f) {
            flags = 4;
        } else {
            flags = 8;
        }
        if (point.values[2] < 0.0f) {
            flags |= 1;
        } else {
            flags |= 2;
        }
        return flags;
    }

    /**
     * Fills the given point with the offset for a classification from classifyPoint,
     * scaling x by side. Other classifications leave the point at zero.
     */
    public static Quaternion setPointForLane(int lane, int side, Quaternion point) {
        // Cleared first so codes other than 5, 6, 9 and 10 give a zero point.
        point.setZero();
        switch (lane) {
            case 5:
                // side is expected as +1 or -1 to choose the side; 15 pairs with code 5.
                point.values[0] = side * 15.0f;
                point.values[2] = -15.0f;
                break;
            case 6:
                point.values[0] = side * 15.0f;
                point.values[2] = 15.0f;
                break;
            case 9:
                point.values[0] = side * 45.0f;
                point.values[2] = -15.0f;
                break;
            case 10:
                point.values[0] = side * 45.0f;
                point.values[2] = 15.0f;
                break;
        }
        return point;
    }

    /**
     * Scrolls the background image according to the direction.
     */
    public final void advance() {
        if (direction == 1) {
            scrollX -= scrollStep;
            scrollY -= 2;
        } else if (direction == -1) {
            scrollX += scrollStep;
            scrollY += 2;
        }
        // Wraps into range; assumes one step never exceeds imageWidth, so a single subtraction is
        // enough.
        if (scrollX >= imageWidth) {
            scrollX -= imageWidth;
        } else if (scrollX < 0) {
            scrollX += imageWidth;
        }
    }

    /**
     * Draws the background image with wrapping.
     */
    public final void draw(Graphics2 g) {
        // Visible strip width is the screen width from the main layout.
        int segWidth = StoryScreen.screenWidth;
        if (background != null) {
            // When the strip runs past the image end it is drawn in two parts, the image end and
            // then its start.
            if (scrollX <= imageWidth - segWidth) {
                g.drawRegion(background, scrollX, 0, segWidth, imageHeight, Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                // Example: width 200, scrollX 180, strip 50 gives 20 from the end, then 30 from x
                // 0.
                int part1 = imageWidth - scrollX;
                g.drawRegion(background, scrollX, 0, part1, imageHeight, Sprite.TRANS_NONE, 0, 0, 0);
                int part2 = segWidth - part1;
                g.drawRegion(background, 0, 0, part2, imageHeight, Sprite.TRANS_NONE, part1, 0, 0);
            }
        }
    }

    /**
     * Nulls all references so the GC can reclaim resources.
     */
    public final void release() {
        background = null;
        // Arrays are nulled too, so any holder of these points sees null values afterwards.
        setContact.values = null;
        setContact = null;
        bumpContact.values = null;
        bumpContact = null;
        rushContact.values = null;
        rushContact = null;
        spikeContact.values = null;
        spikeContact = null;
        feintContact.values = null;
        feintContact = null;
        spikeCurveStart.values = null;
        spikeCurveStart = null;
        spikeCurveControl.values = null;
        spikeCurveControl = null;
        spikeCurveEnd.values = null;
        spikeCurveEnd = null;
        feintCurveEnd.values = null;
        feintCurveEnd = null;
        feintCurveControl.values = null;
        feintCurveControl = null;
        feintCurveStart.values = null;
        feintCurveStart = null;
        coconutCentre.values = null;
        coconutCentre = null;
        coconutSpread.values = null;
        coconutSpread = null;
        // A second call fails, since the fields are already null.
        instance = null;
    }
}
