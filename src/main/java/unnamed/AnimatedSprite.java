package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Multi-phase sprite animation with independent horizontal and vertical
 * panels that close, hold and open again.
 */
public final class AnimatedSprite {

    /** Image that is drawn */
    Sized image;

    /** Destination point of the draw calls, and the transform and anchor given with it */
    private int originX, originY, anchor, transform;

    /** Horizontal panel range */
    private int startX, endX, sizeX, currentX;

    /** Vertical panel range */
    private int startY, endY, sizeY, currentY;

    /** Animation speeds */
    private int speedX, speedY;

    /** Animation phase: -1 = done, 0 = closing, 1 = opening, 2 = holding */
    public byte phaseX = 0, phaseY = 0;

    /** Timer for the holding phase */
    private Stopwatch timer = new Stopwatch();

    /** If true, the holding phase neither advances the timer nor ends */
    public boolean paused;

    /** Timer value after which the holding phase ends */
    private int threshold;

    /*
     * ═══════════════════════════════════ State ═══════════════════════════════════
     */

    /**
     * Assigns the image to draw.
     *
     * @param image the image
     */
    public final void setImage(Sized image) {
        this.image = image;
    }

    /**
     * Sets the destination coordinates for rendering the animation.
     *
     * @param x         horizontal destination
     * @param y         vertical destination
     * @param transform transform kept with the point
     * @param anchor    anchor kept with the point
     */
    public final void setPosition(int x, int y, int transform, int anchor) {
        // The transform and anchor are only kept for copyFrom; the draw calls use their own.
        this.originX = x;
        this.originY = y;
        this.transform = transform;
        this.anchor = anchor;
    }

    /*
     * ═══════════════════════════════════ Setup ═══════════════════════════════════
     */

    public final void copyFrom(AnimatedSprite o) {
        // Copies the image, the start and size of both ranges, the speeds and the destination; the
        // end of each range is rebuilt left-aligned, so a centred source range comes back with
        // endX = start + size, not start + size/2. Phases, current positions, timer and threshold
        // are not copied.
        this.image = o.image;
        setWidthRange(o.startX, o.sizeX);
        setHeightRange(o.startY, o.sizeY);
        setStep(o.speedX, o.speedY);
        setPosition(o.originX, o.originY, o.transform, o.anchor);
    }

    /**
     * Specifies the horizontal animation range, ending at half the size.
     *
     * @param center horizontal start position
     * @param size   horizontal size of the target region
     */
    public final void setCentredX(int center, int size) {
        startX = center;
        sizeX = size;
        // The end sits half the size past the start, e.g. center 100 and size 60 give endX 130;
        // the arithmetic shift rounds odd sizes down.
        endX = startX + (sizeX >> 1);
    }

    /**
     * Specifies the left-aligned horizontal animation range.
     *
     * @param x    horizontal start position
     * @param size horizontal size of the target region
     */
    public final void setWidthRange(int x, int size) {
        startX = x;
        sizeX = size;
        endX = x + size;
    }

    /**
     * Same as {@link #setWidthRange(int, int)}.
     */
    public final void setSpanX(int x, int size) {
        startX = x;
        sizeX = size;
        endX = x + size;
    }

    public final void setCentredY(int center, int size) {
        startY = center;
        sizeY = size;
        // As for X: center 50 and size 41 give endY 70.
        endY = startY + (sizeY >> 1);
    }

    public final void setCurrentX(int x) {
        currentX = x;
    }

    /**
     * Same as {@link #setCentredY(int, int)}.
     */
    public final void setMiddleY(int center, int size) {
        startY = center;
        sizeY = size;
        endY = startY + (sizeY >> 1);
    }

    /**
     * Specifies the top-aligned vertical animation range.
     *
     * @param y    vertical start position
     * @param size vertical size of the target region
     */
    public final void setHeightRange(int y, int size) {
        startY = y;
        sizeY = size;
        endY = startY + sizeY;
    }

    public final void setStep(int sx, int sy) {
        this.speedX = sx;
        this.speedY = sy;
    }

    /** Sets the hold threshold to 1000; the argument is ignored. */
    public final void setDuration(int ms) {
        // The threshold is always 1000 whatever is passed, so every holding phase lasts until the
        // timer passes 1000.
        this.threshold = 1000;
    }

    /*
     * ═══════════════════════════════════ Reset ═══════════════════════════════════
     */

    /**
     * Resets the vertical axis of the animation: sets phaseY to closing (0),
     * moves the vertical position to its end and collapses the vertical
     * panel to zero height.
     */
    public final void resetY() {
        phaseY = 0;
        // Starting at the end means the closing phase counts down from endY to startY.
        currentY = endY;
        sizeY = 0;
    }

    public final void reset() {
        phaseX = 0;
        // Resets X the same way and then Y, so both axes restart from closing.
        currentX = endX;
        sizeX = 0;
        resetY();
    }

    /**
     * Steps X with the single-width formula, then only the closing phase of Y; Y never leaves
     * holding (2) here, since phases 1 and 2 do nothing.
     */
    public final void animate() {
        stepX();
        switch (phaseY) {
            case 0:
                currentY -= speedY;
                if (currentY <= startY) {
                    currentY = startY;
                    phaseY = 2;
                    if (null != timer) {
                        timer.reset();
                    }
                }
                // Single width here: the size is the distance already travelled, unlike stepY
                // which doubles it.
                sizeY = endY - currentY;
                break;
            case 1:
                break;
            case 2:
                break;
        }
    }

    /*
     * ═══════════════════════════════════ Update
     * ═══════════════════════════════════
     */

    /**
     * Advances the animation by one frame tick.
     * Phase 0 closes the horizontal panel, phase 2 holds until the timer
     * passes the threshold, phase 1 opens it again. The vertical panel is
     * then advanced by {@link #stepY()}.
     */
    public final void update() {
        // Each axis has its own phase, but both share one timer, so whichever axis reaches holding
        // last resets the timer for both.
        switch (phaseX) {
            case 0:
                currentX -= speedX;
                if (currentX <= startX) {
                    currentX = startX;
                    phaseX = 2;
                    if (null != timer) {
                        timer.reset();
                    }
                }
                // The panel grows symmetrically about the end, so the size is twice the travelled
                // distance; e.g. endX 130 and currentX 110 give sizeX 40.
                sizeX = (endX - currentX) << 1;
                break;
            case 1:
                currentX += speedX;
                // Clamped to endX so the size never goes negative; phase -1 then leaves the axis
                // untouched on later ticks.
                if (currentX >= endX) {
                    currentX = endX;
                    phaseX = -1;
                }
                sizeX = (endX - currentX) << 1;
                break;
            case 2:
                if (!paused) {
                    // The timer only advances once started; the phase ends only when elapsed is
                    // strictly greater than the threshold.
                    if (timer.running) {
                        timer.tick();
                    }
                    if (timer.elapsed > threshold) {
                        phaseX = 1;
                    }
                }
                break;
            case -1:
                break;
        }
        // Y is always stepped after X in the same tick, even when X is done.
        stepY();
    }

    /**
     * Advances the animation by one frame tick.
     */
    public final void updateInstant() {
        // Unlike update, the X step here only closes and then stays holding; it never reopens.
        stepX();
        stepY();
    }

    /**
     * Steps the horizontal panel one frame.
     */
    private void stepX() {
        switch (phaseX) {
            case 0:
                currentX -= speedX;
                if (currentX <= startX) {
                    currentX = startX;
                    phaseX = 2;
                    if (null != timer) {
                        timer.reset();
                    }
                }
                // Single width, unlike update which doubles the size for the same travel.
                sizeX = endX - currentX;
                break;
            case 1:
                break;
            case 2:
                break;
        }
    }

    /**
     * Steps the vertical panel one frame.
     */
    public final void stepY() {
        switch (phaseY) {
            case 0:
                currentY -= speedY;
                if (currentY <= startY) {
                    currentY = startY;
                    phaseY = 2;
                    if (null != timer) {
                        timer.reset();
                    }
                }
                sizeY = (endY - currentY) << 1;
                break;
            case 1:
                currentY += speedY;
                if (currentY >= endY) {
                    currentY = endY;
                    phaseY = -1;
                }
                sizeY = (endY - currentY) << 1;
                break;
            case 2:
                if (!paused) {
                    // timer is dereferenced without a null check here, so after release() an axis in
                    // holding must not be stepped.
                    if (timer.running) {
                        timer.tick();
                    }
                    if (timer.elapsed > threshold) {
                        phaseY = 1;
                    }
                }
                break;
            case -1:
                break;
        }
    }

    /*
     * ═══════════════════════════════════ Render
     * ═════════════════════════════════
     */

    /**
     * Returns {@code true} only when both phases are at 2.
     */
    public final boolean isOpen() {
        // Returns true only while both axes hold; once either opens or reaches -1 this returns
        // false again.
        if (phaseX != 2) {
            return false;
        }
        if (phaseY != 2) {
            return false;
        }
        return true;
    }

    /**
     * Draws the image four times with different modes and anchors.
     *
     * @param g the graphics context to draw into
     */
    public final void draw(Graphics2 g) {
        // All four draws use the same source rectangle and origin and differ only in mode and
        // anchor; the order sets which copy is drawn on top.
        g.drawRegion(
                image,
                currentX, currentY, sizeX, sizeY,
                Sprite.TRANS_NONE,
                originX, originY,
                Graphics.BOTTOM | Graphics.RIGHT);

        g.drawRegion(
                image,
                currentX, currentY, sizeX, sizeY,
                Sprite.TRANS_MIRROR,
                originX, originY,
                Graphics.BOTTOM | Graphics.LEFT);

        g.drawRegion(
                image,
                currentX, currentY, sizeX, sizeY,
                Sprite.TRANS_MIRROR_ROT180,
                originX, originY,
                Graphics.TOP | Graphics.RIGHT);

        g.drawRegion(
                image,
                currentX, currentY, sizeX, sizeY,
                Sprite.TRANS_ROT180,
                originX, originY,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the image twice with different modes and anchors.
     *
     * @param g the graphics context to draw into
     */
    public final void drawZoomed(Graphics2 g) {
        // Same rectangle drawn twice, the second on top of the first.
        g.drawRegion(
                image,
                currentX, currentY, sizeX, sizeY,
                Sprite.TRANS_NONE,
                originX, originY,
                Graphics.VCENTER | Graphics.RIGHT);

        g.drawRegion(
                image,
                currentX, currentY, sizeX, sizeY,
                Sprite.TRANS_MIRROR,
                originX, originY,
                Graphics.VCENTER | Graphics.LEFT);
    }

    /**
     * After this, frame is null and the timer is gone, so drawing or stepping a holding axis is no
     * longer possible.
     */
    public final void release() {
        image = null;
        if (null != timer) {
            timer = null;
        }
    }
}
