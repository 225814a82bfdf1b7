package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A group of layers from a layout file. Its items are the layers that open a group (target) or
 * carry an action; they come first in the group. Up and down move the focus over the
 * items, confirm reports the focused item to the stage and opens the group it targets, and back
 * opens the group named by the layer "back" and has the stage refresh it. A group without items
 * and without a "back" layer leaves the keys to its stage.
 */
public final class FrameSequence {
    /**
     * Layers are matched by the hash of their name, so the "back" layer is found by this hash.
     */
    private static final int BACK = "back".hashCode();

    public GameState stage;
    public int id;
    public SpriteLayer[] layers;
    /** Number of items: the layers with a target or an action. */
    public int itemCount;
    /** Index of the focused item; the up key raises it. */
    public int selectedIndex;
    /** 0 on the first tick after the group was opened, when keys are not taken yet; 1 after. */
    public int state;
    /** The group shown before this one was opened. */
    public FrameSequence previous;

    public FrameSequence(GameState stage) {
        this.stage = stage;
    }

    /**
     * Reads the group id, the layer count and the layers.
     */
    public final void load(DataInputStream in) throws IOException {
        this.id = in.readInt();
        // The count sizes the array directly; a negative count throws NegativeArraySizeException.
        this.layers = new SpriteLayer[in.readInt()];
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i] = new SpriteLayer(this);
            this.layers[i].readData(in);
            // The back layer is never an item, even with a target. Focus indexes layers, so the
            // items must be the first itemCount layers.
            if (this.layers[i].id != BACK && (this.layers[i].target != 0 || this.layers[i].action != 0)) {
                this.itemCount++;
            }
        }
    }

    public final SpriteLayer getLayer(int layerId) {
        return GameState.findSprite(this, layerId);
    }

    /**
     * Draws every layer, and the focus state of the focused one over it.
     */
    public final void render(Graphics2 g) {
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i].draw(g);
        }
        // The guard skips the highlight when the index lies past the layers, as with no layers at
        // all.
        if (this.selectedIndex < this.layers.length) {
            this.layers[this.selectedIndex].drawHighlighted(g);
        }
    }

    /**
     * Up and down move the focus round the items; confirm opens the focused item's target group
     * and reports the item; back opens the "back" layer's target group and refreshes it.
     */
    public final void handleKeys() {
        // The first tick after opening ignores keys, so a key still held from the group that
        // opened it is not taken again.
        if (this.state == 0) {
            this.state = 1;
            return;
        }
        int keys = GameLoop.pressedKeys;
        // Only the first matching key group acts in a tick. The focus wraps: with 3 items, index 2
        // goes to 0.
        if (this.itemCount > 0 && (keys & 0x208) != 0) {
            this.selectedIndex = (this.selectedIndex + 1) % this.itemCount;
        } else if (this.itemCount > 0 && (keys & 0x8010) != 0) {
            // Adding itemCount before the modulo keeps the index non-negative: 0 goes to itemCount
            // - 1.
            this.selectedIndex = (this.selectedIndex + this.itemCount - 1) % this.itemCount;
        } else if (this.itemCount > 0 && (keys & 0x1081) != 0) {
            SpriteLayer layer = this.layers[this.selectedIndex];
            // When open refuses (no such group, or this one), the item is still reported.
            this.open(this.stage.getSequence(layer.target));
            this.stage.onItemSelected(layer);
        } else if ((keys & 2) != 0) {
            SpriteLayer back = getLayer(BACK);
            if (back != null && this.open(this.stage.getSequence(back.target))) {
                this.stage.refreshFrame();
            }
        }
    }

    /**
     * Makes the group the stage's current one, with this one as its previous; false when there is
     * no such group.
     */
    private boolean open(FrameSequence group) {
        // Reopening itself is refused, as it would become its own previous.
        if (group == null || group == this) {
            return false;
        }
        group.previous = this;
        // State 0 makes the opened group skip its first tick of keys.
        group.state = 0;
        this.stage.frame = group;
        return true;
    }

    /**
     * Frees the layers' data.
     */
    public final void release() {
        // layers stays null until load has run.
        if (this.layers != null) {
            for (int i = 0; i < this.layers.length; i++) {
                this.layers[i].release();
            }
        }
    }
}
