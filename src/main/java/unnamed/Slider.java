package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A talker's speech bubble: it slides in from its side of the screen with the girl's head, name
 * and line of text, stays for a while and then hands over to the next bubble of the chain. The
 * last bubble of a chain reports state 2 when it is done.
 */
public final class Slider {
    /** Time a bubble stays on the screen once it is in place, in milliseconds. */
    private static final int SHOW_TIME = 2500;

    private GameState owner;
    private Sized bubble;
    private Sized heads;
    private int headX;
    private int headY;
    private int headWidth;
    private int headHeight;
    private Sized nameImage;
    private int nameX;
    private int nameY;
    private int nameWidth;
    private int nameHeight;
    private String text;
    private int y;
    private int side;
    private int screenWidth;
    private int x;
    private int step;
    /** 0 sliding in, 1 showing, 2 done (last bubble), 3 handed over to the next one. */
    private int state;
    private Stopwatch timer = new Stopwatch();

    /** Only the active bubble of a chain moves and draws. */
    public boolean active;
    public Slider next;

    public Slider(GameState owner) {
        this.owner = owner;
    }

    /**
     * Side 1 puts the bubble at the top with the head on the left, side 2 at the bottom with the
     * head on the right; y is the bubble's top.
     */
    public final void setup(Sized bubble1, Sized bubble2, Sized heads, int headX, int headY, int headWidth, int headHeight, String text, int y, int side, int screenWidth, int screenHeight) {
        // Side 1 takes bubble1, any other side bubble2.
        this.bubble = side == 1 ? bubble1 : bubble2;
        this.heads = heads;
        this.headX = headX;
        this.headY = headY;
        this.headWidth = headWidth;
        this.headHeight = headHeight;
        this.text = text;
        this.y = y;
        this.side = side;
        this.screenWidth = screenWidth;
        // An eighth of the width per update: width 240 slides in with steps of 30 in 8 updates;
        // width 250 takes steps of 31 and a ninth, clamped one.
        this.step = screenWidth >> 3;
        reset();
    }

    /**
     * The part of the names image that shows the talker's name.
     */
    public final void setNameImage(Sized image, int x, int y, int width, int height) {
        this.nameImage = image;
        this.nameX = x;
        this.nameY = y;
        this.nameWidth = width;
        this.nameHeight = height;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * Puts the bubble back outside the screen, inactive, to slide in again.
     */
    public final void reset() {
        this.active = false;
        this.state = 0;
        // Side 1 starts a full width to the left, any other side a full width to the right.
        this.x = this.side == 1 ? -this.screenWidth : this.screenWidth;
    }

    /**
     * Moves the active bubble on and returns its state.
     */
    public final int update() {
        // An inactive bubble keeps its state, so a handed-over bubble goes on returning 3.
        if (!this.active) {
            return this.state;
        }
        if (this.state == 0) {
            if (this.x < 0) {
                // Clamped so x lands exactly on 0, which is what ends the slide.
                this.x = Math.min(0, this.x + this.step);
            } else {
                this.x = Math.max(0, this.x - this.step);
            }
            if (this.x == 0) {
                this.state = 1;
                // The show time counts from the moment the bubble is in place.
                this.timer.reset();
            }
        } else if (this.state == 1) {
            this.timer.tick();
            // Handed over only once more than 2500 ms have passed.
            if (this.timer.elapsed > SHOW_TIME) {
                if (this.next != null) {
                    this.state = 3;
                    this.active = false;
                    // The next bubble goes on from its own state and x, as its setup or reset left
                    // them.
                    this.next.active = true;
                } else {
                    // The last bubble stays active, and so drawn, in state 2 until the caller
                    // acts.
                    this.state = 2;
                }
            }
        }
        return this.state;
    }

    public final void draw(Graphics2 g) {
        if (!this.active || this.bubble == null) {
            return;
        }
        g.drawRegion(this.bubble, 0, 0, this.bubble.getWidth(), this.bubble.getHeight(), Sprite.TRANS_NONE, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        // Side 1 puts the head at the bubble's left edge, any other side at its right, taking the
        // bubble as screen wide.
        int headLeft = this.side == 1 ? this.x : this.x + this.screenWidth - this.headWidth;
        if (this.heads != null) {
            g.drawRegion(this.heads, this.headX, this.headY, this.headWidth, this.headHeight, Sprite.TRANS_NONE, headLeft, this.y, Graphics.TOP | Graphics.LEFT);
        }
        if (this.nameImage != null) {
            // The name goes right under the head.
            g.drawRegion(this.nameImage, this.nameX, this.nameY, this.nameWidth, this.nameHeight, Sprite.TRANS_NONE, headLeft, this.y + this.headHeight, Graphics.TOP | Graphics.LEFT);
        }
        if (this.text != null) {
            g.setColor(0);
            g.setFont(this.owner.smallFont);
            // Text starts 4 pixels in, and on side 1 past the head.
            int textLeft = this.side == 1 ? this.x + this.headWidth + 4 : this.x + 4;
            g.drawString(this.text, textLeft, this.y + 4, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void release() {
        this.owner = null;
        this.bubble = null;
        this.heads = null;
        this.nameImage = null;
        this.next = null;
        // With the timer gone, a released bubble must not be updated again.
        this.timer = null;
    }
}
