/*
 * Loads an animation table from one stream and draws its frames from a single texture image.
 * loadData reads, in order, a texture id resolved through the owner, quads of four shorts, a range
 * table with parts of seven shorts, then animation ranges, animation ids and frames of two shorts.
 * indexOfId turns an animation id into the index that advanceFrame and drawFrame read from
 * FrameEntry.animationIndex. advanceFrame steps a FrameEntry through an animation by elapsed time,
 * and drawFrame draws each part of the current frame's pose as a transformed region of the
 * texture.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class PoseTable {
    private short[] quads;
    private short[] ranges;
    private short[] parts;
    private short[] frames;
    private short[] animRanges;
    private int[] ids;
    private Sized texture;
    private GameState owner;

    public PoseTable(String path, GameState owner) {
        this.owner = owner;

        try {
            this.loadData(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loading runs first, so the texture resolved from the file's id is then replaced by the one
     * given here.
     */
    public PoseTable(String path, GameState owner, Sized texture) {
        this.owner = owner;

        try {
            this.loadData(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.texture = texture;
    }

    private void loadData(String path) throws IOException {
        DataInputStream stream = GameLoop.platform.openStream(path);
        this.texture = this.owner.getImage(stream.readInt());
        int size;
        short quadCount = stream.readShort();
        if (quadCount > 0) {
            // Each quad is four shorts, source x, y, width and height, so 3 quads read 12 shorts.
            size = quadCount << 2;
            this.quads = new short[size];

            for (int i = 0; i < size; ++i) {
                this.quads[i] = stream.readShort();
            }
        }

        int rangeCount = stream.readShort();
        if (rangeCount > 0) {
            // One extra entry makes pose p span parts ranges[p] up to ranges[p+1]; the last entry
            // is the total part count.
            ++rangeCount;
            this.ranges = new short[rangeCount];

            for (int i = 0; i < rangeCount; ++i) {
                this.ranges[i] = stream.readShort();
            }

            // Each part is seven shorts: quad index, m00, m01, dx, m10, m11, dy; a final range
            // value of 5 reads 35 shorts.
            size = this.ranges[rangeCount - 1] * 7;
            this.parts = new short[size];

            for (int i = 0; i < size; ++i) {
                this.parts[i] = stream.readShort();
            }
        }

        short animCount = stream.readShort();
        if (animCount > 0) {
            // With the same extra entry, animation a covers frames animRanges[a] up to
            // animRanges[a+1].
            this.animRanges = new short[animCount + 1];

            for (int i = 0; i <= animCount; ++i) {
                this.animRanges[i] = stream.readShort();
            }

            this.ids = new int[animCount];

            for (int i = 0; i < animCount; ++i) {
                this.ids[i] = stream.readInt();
            }

            // Each frame is a pose index paired with a duration, so a final range value of 10
            // reads 20 shorts.
            size = this.animRanges[animCount] << 1;
            this.frames = new short[size];

            for (int i = 0; i < size; ++i) {
                this.frames[i] = stream.readShort();
            }
        }

        stream.close();
    }

    /**
     * Returns -1 when no animations were loaded or the id is absent; with duplicate ids the first
     * index wins.
     */
    public final int indexOfId(int id) {
        if (this.ids == null) {
            return -1;
        } else {
            for (int i = 0; i < this.ids.length; ++i) {
                if (this.ids[i] == id) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * Returns 0 while the frame continues or after stepping to the next one, 1 when a looping
     * animation wraps to offset 0, and 2 when a non-looping animation ends, leaving frameOffset on
     * its last frame.
     */
    public final int advanceFrame(FrameEntry entry, int elapsed, boolean loop) {
        int start = this.animRanges[entry.animationIndex];
        int end = this.animRanges[entry.animationIndex + 1];
        // The odd slot of the frame's pair holds its duration.
        short duration = this.frames[(start + entry.frameOffset << 1) + 1];
        entry.frameTime += elapsed;
        if (entry.frameTime >= duration) {
            // Time beyond the duration is dropped: with a duration of 100, frameTime 90 plus
            // elapsed 30 restarts at 0, not 20.
            entry.frameTime = 0;
            // end - start - 1 is the last offset; an animation of 3 frames ends at offset 2.
            if (entry.frameOffset >= end - start - 1) {
                if (loop) {
                    entry.frameOffset = 0;
                    return 1;
                }

                return 2;
            }

            ++entry.frameOffset;
        }

        return 0;
    }

    public final void drawFrame(Graphics2 graphics, FrameEntry entry, int x, int y) {
        // frameOffset is relative to the animation's start; the even slot of the frame's pair
        // names its pose.
        int frame = this.animRanges[entry.animationIndex] + entry.frameOffset;
        short pose = this.frames[frame << 1];
        int part = this.ranges[pose];
        short end = this.ranges[pose + 1];

        for (; part < end; ++part) {
            int offset = part * 7;
            short quad = this.parts[offset];
            short m00 = this.parts[offset + 1];
            short m01 = this.parts[offset + 2];
            short dx = this.parts[offset + 3];
            short m10 = this.parts[offset + 4];
            short m11 = this.parts[offset + 5];
            short dy = this.parts[offset + 6];
            // Quad indices are scaled by four because each quad occupies four shorts.
            int quadOffset = quad << 2;
            short srcX = this.quads[quadOffset];
            short srcY = this.quads[quadOffset + 1];
            short width = this.quads[quadOffset + 2];
            short height = this.quads[quadOffset + 3];
            // A matrix matching none of the eight cases below is drawn with no transform and no
            // shift.
            int transform = Sprite.TRANS_NONE;
            int shiftX = 0;
            int shiftY = 0;
            // the part's 2x2 matrix selects the sprite transform and the shift of its anchor
            if (m00 == 1 && m01 == 0 && m10 == 0 && m11 == 1) {
                transform = Sprite.TRANS_NONE;
            } else if (m00 == 0 && m01 == -1 && m10 == 1 && m11 == 0) {
                transform = Sprite.TRANS_ROT90;
                shiftX = -height;
            } else if (m00 == -1 && m01 == 0 && m10 == 0 && m11 == -1) {
                transform = Sprite.TRANS_ROT180;
                shiftX = -width;
                shiftY = -height;
            } else if (m00 == 0 && m01 == 1 && m10 == -1 && m11 == 0) {
                transform = Sprite.TRANS_ROT270;
                shiftY = -width;
            } else if (m00 == -1 && m01 == 0 && m10 == 0 && m11 == 1) {
                transform = Sprite.TRANS_MIRROR;
                shiftX = -width;
                shiftY = 0;
            } else if (m00 == 0 && m01 == -1 && m10 == -1 && m11 == 0) {
                transform = Sprite.TRANS_MIRROR_ROT90;
                shiftX = -height;
                shiftY = -width;
            } else if (m00 == 1 && m01 == 0 && m10 == 0 && m11 == -1) {
                transform = Sprite.TRANS_MIRROR_ROT180;
                shiftX = 0;
                shiftY = -height;
            } else if (m00 == 0 && m01 == 1 && m10 == 1 && m11 == 0) {
                transform = Sprite.TRANS_MIRROR_ROT270;
                shiftX = 0;
                shiftY = 0;
            }

            // The top-left anchor places the region by that corner; the shift moves the corner to
            // match the flip or rotation.
            graphics.drawRegion(this.texture, srcX, srcY, width, height, transform, x + shiftX + dx, y + shiftY + dy,
                    Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * All arrays become null, so advanceFrame and drawFrame cannot be used again without a new
     * table.
     */
    public final void clear() {
        this.texture = null;
        this.quads = null;
        this.ranges = null;
        this.parts = null;
        this.frames = null;
        this.animRanges = null;
        this.ids = null;
    }
}
