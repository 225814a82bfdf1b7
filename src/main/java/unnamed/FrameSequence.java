package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A group of layers from a layout file. It draws its layers, moves the focus with the up and down
 * keys, and on confirm reports the focused layer to its stage and opens the group that the layer
 * targets; the back key returns to the group it came from.
 */
public final class FrameSequence {
    public GameState stage;
    public int id;
    public SpriteLayer[] frames;
    public int itemCount;
    /** Index of the focused layer; the up key raises it. */
    public int selectedIndex;
    /** 0 on the first tick after the group was opened, when keys are not taken yet; 1 after. */
    public int state;
    /** The group this one was opened from. */
    public FrameSequence previous;

    public FrameSequence(GameState stage) {
        this.stage = stage;
    }

    /**
     * Reads the group id, the layer count and the layers.
     */
    public final void load(DataInputStream in) throws IOException {
        this.id = in.readInt();
        this.itemCount = in.readInt();
        this.frames = new SpriteLayer[this.itemCount];
        for (int i = 0; i < this.itemCount; i++) {
            this.frames[i] = new SpriteLayer(this);
            this.frames[i].readData(in);
        }
    }

    public final SpriteLayer getLayer(int layerId) {
        return GameState.findSprite(this, layerId);
    }

    /**
     * Draws every layer, and the focus state of the focused one over it.
     */
    public final void render(Graphics2 g) {
        for (int i = 0; i < this.itemCount; i++) {
            this.frames[i].draw(g);
        }
        if (this.selectedIndex < this.itemCount) {
            this.frames[this.selectedIndex].drawHighlighted(g);
        }
    }

    /**
     * Up and down move the focus round the layers; confirm opens the focused layer's target group
     * and reports the layer; back returns to the previous group.
     */
    public final void handleKeys() {
        if (this.state == 0) {
            this.state = 1;
            return;
        }
        int keys = GameLoop.screenWidth;
        if (this.itemCount > 0 && (keys & 0x208) != 0) {
            this.selectedIndex = (this.selectedIndex + 1) % this.itemCount;
        } else if (this.itemCount > 0 && (keys & 0x8010) != 0) {
            this.selectedIndex = (this.selectedIndex + this.itemCount - 1) % this.itemCount;
        } else if (this.itemCount > 0 && (keys & 0x1081) != 0) {
            SpriteLayer layer = this.frames[this.selectedIndex];
            this.open(this.stage.getSequence(layer.target), this);
            this.stage.onSpriteDrawn(layer);
        } else if ((keys & 2) != 0 && this.previous != null) {
            this.open(this.previous, null);
        }
    }

    /**
     * Makes the group the stage's current one; from is recorded as the way back when given.
     */
    private void open(FrameSequence group, FrameSequence from) {
        if (group == null || group == this) {
            return;
        }
        if (from != null) {
            group.previous = from;
        }
        group.state = 0;
        this.stage.frame = group;
    }

    /**
     * Frees the layers' data.
     */
    public final void release() {
        if (this.frames != null) {
            for (int i = 0; i < this.frames.length; i++) {
                this.frames[i].release();
            }
        }
    }
}
