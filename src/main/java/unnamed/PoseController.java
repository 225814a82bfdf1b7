package unnamed;

/**
 * Reward pop-up of a match ("play info"): one of five labels cut from the play info image rises
 * from a start line to an end line, stays a moment and hides again.
 */
public final class PoseController {
    private Sized image;
    private int x;
    private int srcX;
    private int srcY;
    private int srcWidth;
    private int srcHeight;
    private int stepX;
    private int stepY;
    private int startY;
    private int endY;
    private int speed;
    private int holdTime;
    private int anchor;
    private int transform;

    /**
     * Play state, set by show and update; the fields above are the layout from setup.
     */
    private int variant;
    private int y;
    private int held;
    private boolean showing;

    /**
     * Layout: x, the first label's source rectangle, the source offset from one label to the next,
     * the start and end lines, pixels risen per frame, ms held at the end, anchor and transform.
     */
    public final void setup(Sized image, int x, int srcX, int srcY, int srcWidth, int srcHeight, int stepX, int stepY,
            int startY, int endY, int speed, int holdTime, int anchor, int transform) {
        this.image = image;
        this.x = x;
        this.srcX = srcX;
        this.srcY = srcY;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.stepX = stepX;
        this.stepY = stepY;
        this.startY = startY;
        this.endY = endY;
        this.speed = speed;
        this.holdTime = holdTime;
        this.anchor = anchor;
        this.transform = transform;
    }

    /**
     * show does not set showing; the caller turns it on with setShowing(true).
     */
    private void show(int variant) {
        this.variant = variant;
        this.y = this.startY;
        this.held = 0;
    }

    public final void showSmall() {
        this.show(0);
    }

    public final void showMedium() {
        this.show(1);
    }

    public final void showLarge() {
        this.show(2);
    }

    public final void showHuge() {
        this.show(3);
    }

    public final void showBonus() {
        this.show(4);
    }

    public final boolean isShowing() {
        return this.showing;
    }

    public final void setShowing(boolean showing) {
        this.showing = showing;
    }

    /** Rises one step, or counts the hold time; hides when it is over. */
    public final void update() {
        // Rises while below the end line, and the last step is clamped so holding starts exactly
        // there: start 200, end 150, speed 20 go 180, 160, 150.
        if (this.y > this.endY) {
            this.y -= this.speed;
            if (this.y < this.endY) {
                this.y = this.endY;
            }
            return;
        }
        // The hold counts frame time, so holdTime is in ms whatever the frame rate.
        this.held += GameLoop.frameDelta;
        // held keeps growing after hiding until the next show resets it.
        if (this.held >= this.holdTime) {
            this.showing = false;
        }
    }

    public final void draw(Graphics2 graphics) {
        if (this.image != null) {
            // Label n is the first label's rectangle moved n times by (stepX, stepY): variant 2
            // with stepY 20 is cut 40 pixels lower.
            graphics.drawRegion(this.image, this.srcX + this.variant * this.stepX, this.srcY + this.variant * this.stepY,
                    this.srcWidth, this.srcHeight, this.transform, this.x, this.y, this.anchor);
        }
    }

    public final void release() {
        // After release, draw shows nothing.
        this.image = null;
    }
}
