/*
 * Reads one UI layer from a layout stream into a flat int array and draws it through Graphics2.
 * The array starts with the state count and a table of offsets, one per named state block. Each
 * block holds image entries of 13 ints and text entries of 7 ints plus three ints per text
 * segment, with anchor names turned into Graphics flags at load time. draw and drawHighlighted
 * find the block whose name hash matches "default" or "focus" and pass its offset to drawItems,
 * which looks images, fonts and strings up on the owning group's stage.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLayer {

    public int id;

    private FrameSequence owner;

    public SpriteLayer(FrameSequence owner) {
        this.owner = owner;
    }

    // Loads the layer header, then per state block a list of image entries
    // and a list of text entries.
    protected final void readData(DataInputStream in) throws IOException {
        // Header: id, an ignored int, target, action, state count, and the size of the data after
        // the offset table.
        id = in.readInt(); in.readInt();
        this.target = in.readInt();
        this.action = in.readInt();
        int stateCount = in.readInt();
        int dataSize = in.readInt();
        // pos is the first free slot after values[0] and the offset table.
        int pos = 1 + stateCount;
        // When both counts total zero or less, values stays null and draw does nothing.
        if ((stateCount + dataSize) > 0) {
            values = new int[1 + stateCount + dataSize];
            values[0] = stateCount;
            if (stateCount > 0) {
                for (int i = 1; i <= stateCount; i++) {
                    // Offset of this state's block; with 2 states, the first block starts at index
                    // 3.
                    values[i] = pos;
                    values[pos] = in.readInt(); pos++; values[pos] = in.readInt(); pos++; //state name hash, entry count
                    if (values[pos - 1] > 0) { // entry count
                        int itemCount = values[pos - 1];
                        for (int j = 0; j < itemCount; j++) {
                            for (int k = 0; k < 13; k++) { // fields per image entry
                                values[pos] = in.readInt();
                                if (k == 11) { // anchor name hash at field 11 of each entry
                                    // Converted once here, so drawItems can pass field 11 straight
                                    // to the graphics calls.
                                    values[pos] = anchorToFlags(values[pos]);
                                }
                                pos++;
                            }
                        }
                    }
                    values[pos] = in.readInt(); pos++; //entry count
                    if (values[pos - 1] > 0) { // entry count
                        int textItemCount = values[pos - 1];
                        for (int j = 0; j < textItemCount; j++) {
                            for (int k = 0; k < 7; k++) { // fields per text entry
                                values[pos] = in.readInt();
                                // anchor name hash at field 5 of each text entry
                                if (k == 5) {
                                    values[pos] = anchorToFlags(values[pos]);
                                }
                                pos++;
                                if (k == 6 && values[pos - 1] > 0) { // segment count at field 6
                                    int subCount = values[pos - 1];
                                    for (int m = 0; m < subCount; m++) {
                                        values[pos] = in.readInt(); pos++; //string id
                                        values[pos] = in.readInt(); pos++; //x
                                        values[pos] = in.readInt(); pos++; //y
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Maps an anchor name hash to packed anchor flags; unknown names fall
    // back to top-left.
    public static int anchorToFlags(int hash) {
        int flags;
        // The result is an OR of one horizontal and one vertical Graphics anchor constant, and the
        // first matching branch wins.
        if (hash == centerHash) {
            flags = Graphics.HCENTER | Graphics.VCENTER;
        } else if (hash == leftVCenterHash) {
            flags = Graphics.VCENTER | Graphics.LEFT;
        } else if (hash == rightVCenterHash) {
            flags = Graphics.VCENTER | Graphics.RIGHT;
        } else if (hash == topHCenterHash) {
            flags = Graphics.HCENTER | Graphics.TOP;
        } else if (hash == bottomHCenterHash) {
            flags = Graphics.HCENTER | Graphics.BOTTOM;
        } else if (hash == topLeftHash) {
            flags = Graphics.LEFT | Graphics.TOP;
        } else if (hash == topRightHash) {
            return Graphics.RIGHT | Graphics.TOP;
        } else if (hash == bottomLeftHash) {
            return Graphics.LEFT | Graphics.BOTTOM;
        } else if (hash == bottomRightHash) {
            return Graphics.RIGHT | Graphics.BOTTOM;
        } else {
            flags = Graphics.LEFT | Graphics.TOP;
        }
        return flags;
    }

    private static int defaultHash;
    private static int focusHash;
    private static int mediumHash;
    private static int largeHash;
    // Anchor name hashes
    private static int centerHash;
    private static int topLeftHash;
    private static int topRightHash;
    private static int leftVCenterHash;
    private static int rightVCenterHash;
    private static int topHCenterHash;
    private static int bottomHCenterHash;
    private static int bottomLeftHash;
    private static int bottomRightHash;

    public int target;
    public int action;
    /**
     * Flat layout built by readData; null until loaded and again after release.
     */
    public int[] values;

    /**
     * Font last chosen by drawItems, kept between calls.
     */
    private TextFont font;

    static {
        // Hashes of the state, font size and anchor names used in the values files.
        defaultHash = "default".hashCode();
        focusHash = "focus".hashCode();
        "small".hashCode();
        mediumHash = "medium".hashCode();
        largeHash = "large".hashCode();
        centerHash = "center".hashCode();
        topLeftHash = "topleft".hashCode();
        topRightHash = "topright".hashCode();
        leftVCenterHash = "leftvcenter".hashCode();
        rightVCenterHash = "rightvcenter".hashCode();
        topHCenterHash = "tophcenter".hashCode();
        bottomHCenterHash = "bottomhcenter".hashCode();
        bottomLeftHash = "bottomleft".hashCode();
        bottomRightHash = "bottomright".hashCode();
    }

    public final void draw(Graphics2 g) {
        if (values != null) {
            int base = 0;
            boolean found = false;
            // values[0] holds the state count and values[1..count] the block offsets; the first
            // block named default is used, and if none exists nothing is drawn.
            for (int i = 1; i <= values[0]; i++) {
                base = values[i];
                if (values[base] == defaultHash) {
                    found = true;
                    break;
                }
            }
            if (found) {
                drawItems(g, base);
            }
        }
    }

    private void drawItems(Graphics2 g, int base) {
        // cur skips the block's name hash and walks the block in read order, so the field order
        // here must match readData.
        int cur = base + 1;
        int imageCount = values[cur]; cur++;
        for (int i = 0; i < imageCount; i++) { //images
            // Field 0 is the repeat count for this entry; field 12 is the image id.
            int segCount = values[cur]; cur++;
            int texX = values[cur]; cur++;
            int texY = values[cur]; cur++;
            int texW = values[cur]; cur++;
            int texH = values[cur]; cur++;
            int destX = values[cur]; cur++;
            int destY = values[cur]; cur++;
            int stepX = values[cur]; cur++;
            int stepY = values[cur]; cur++;
            int clipW = values[cur]; cur++;
            int clipH = values[cur]; cur++;
            int anchor = values[cur]; cur++;
            Sized image = owner.stage.getImage(values[cur]); cur++;
            for (int j = 0; j < segCount; j++) {
                // A negative texture size ends the whole call, so this block's texts are not drawn
                // either.
                if (texW < 0 || texH < 0) {
                    return;
                }
                // With a clip area, the region is tiled over it: clipW 100 and texW 30 give 100 /
                // 30 + 1 = 4 columns, 120 px, cut back to 100 by the clip.
                if (clipW != 0 && clipH != 0) {
                    g.setClip(destX, destY, clipW, clipH);
                    for (int tx = 0; tx < clipW / texW + 1; tx++) {
                        for (int ty = 0; ty < clipH / texH + 1; ty++) {
                            g.drawRegion(image, texX, texY, texW, texH, Sprite.TRANS_NONE, destX + texW * tx, destY + texH * ty,
                                    anchor);
                        }
                    }
                    // The clip is restored to the full canvas size cached by GameLoop.
                    g.setClip(0, 0, GameLoop.canvasWidth, GameLoop.canvasHeight);
                } else if (texX == 0 && texY == 0 && texW == 0 && texH == 0) {
                    // Each repeat shifts by the step: stepX 20 puts repeat j = 2 at destX + 40.
                    g.drawImage(image, destX + stepX * j, destY + stepY * j, anchor);
                } else {
                    g.drawRegion(image, texX, texY, texW, texH, Sprite.TRANS_NONE, destX + stepX * j, destY + stepY * j,
                            anchor);
                }
            }
        }
        int textCount = values[cur]; //texts
        cur++;
        for (int i = 0; i < textCount; i++) {
            // Text field 0 is skipped, and after the color, fields 3 and 4 are skipped too,
            // matching the 7-int entry layout.
            cur++;
            int fontSize = values[cur]; cur++;
            int color = values[cur]; cur += 3;
            int anchor = values[cur]; cur++;
            int segCount = values[cur]; cur++;
            // Any size hash other than large or medium, including small, uses the small font.
            if (fontSize == largeHash) { //font
                font = owner.stage.largeFont;
            } else if (fontSize == mediumHash) {
                font = owner.stage.mediumFont;
            } else {
                font = owner.stage.smallFont;
            }
            g.setFont(font);
            g.setColor(color);
            for (int j = 0; j < segCount; j++) { //segments
                // Each segment holds a string id resolved on the stage, then x and y.
                String str = owner.stage.getString(values[cur]); cur++;
                int posX = values[cur]; cur++;
                int posY = values[cur]; cur++;
                g.drawString(str, posX, posY, anchor);
            }
        }
    }

    // Draws the entries of the "focus" state block.
    public final void drawHighlighted(Graphics2 g) {
        // There is no fallback to the default block when no focus block exists.
        if (values != null) {
            int base = 0;
            boolean found = false;
            for (int i = 1; i <= values[0]; i++) {
                base = values[i];
                if (values[base] == focusHash) {
                    found = true;
                    break;
                }
            }
            if (found) {
                drawItems(g, base);
            }
        }
    }

    public final void release() {
        if (values != null) {
            values = null;
        }
    }
}
