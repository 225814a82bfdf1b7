package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Pose data: 4 shorts per quad, 7 shorts per part, and 2 shorts per frame (pose, duration), with
 * ranges and animRanges holding n+1 bounds.
 */
public final class PoseTable {
    private short[] quads;
    private short[] ranges;
    private short[] triangles;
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
            IOException error = e;
            e.printStackTrace();
        }

    }

    public PoseTable(String path, GameState owner, Sized texture) {
        this.owner = owner;

        try {
            this.loadData(path);
        } catch (IOException e) {
            IOException error = e;
            e.printStackTrace();
        }

        this.texture = texture;
    }

    private void loadData(String path) throws IOException {
        DataInputStream stream = GameLoop.platform.openStream(path);
        this.texture = this.owner.getImage(stream.readInt());
        int size;
        short quadCount;
        // Each quad holds x, y, width, height, so 3 quads are 12 shorts.
        if ((quadCount = stream.readShort()) > 0) {
            size = quadCount << 2;
            this.quads = new short[size];

            for (int i = 0; i < size; ++i) {
                this.quads[i] = stream.readShort();
            }
        }

        int rangeCount;
        if ((rangeCount = stream.readShort()) > 0) {
            // One extra bound is read so part i spans ranges[i] to ranges[i+1]; the last bound
            // gives the part total, e.g. 5 parts make 35 shorts.
            ++rangeCount;
            this.ranges = new short[rangeCount];

            for (int i = 0; i < rangeCount; ++i) {
                this.ranges[i] = stream.readShort();
            }

            size = this.ranges[rangeCount - 1] * 7;
            this.triangles = new short[size];

            for (int i = 0; i < size; ++i) {
                this.triangles[i] = stream.readShort();
            }
        }

        short animCount;
        if ((animCount = stream.readShort()) > 0) {
            this.animRanges = new short[animCount + 1];

            for (int i = 0; i <= animCount; ++i) {
                this.animRanges[i] = stream.readShort();
            }

            this.ids = new int[animCount];

            for (int i = 0; i < animCount; ++i) {
                this.ids[i] = stream.readInt();
            }

            // The last bound counts frames; each has a pose and a duration, so 10 frames are 20
            // shorts.
            size = this.animRanges[animCount] << 1;
            this.frames = new short[size];

            for (int i = 0; i < size; ++i) {
                this.frames[i] = stream.readShort();
            }
        }

        stream.close();
    }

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
     * Returns 0 while the animation runs, 1 when it wraps to frame 0, 2 when a non-looping
     * animation reaches its last frame; elapsed time past the duration is discarded.
     */
    public final int advanceFrame(FrameEntry entry, int elapsed, boolean loop) {
        int start = this.animRanges[entry.frameIndex];
        int end = this.animRanges[entry.frameIndex + 1];
        // frameFlags is the frame offset within the animation; the odd slot of the pair holds its
        // duration.
        short duration = this.frames[(start + entry.frameFlags << 1) + 1];
        entry.frameTime += elapsed;
        if (entry.frameTime >= duration) {
            entry.frameTime = 0;
            if (entry.frameFlags >= end - start - 1) {
                if (loop) {
                    entry.frameFlags = 0;
                    return 1;
                }

                return 2;
            }

            ++entry.frameFlags;
        }

        return 0;
    }

    public final void drawFrame(Graphics2 graphics, FrameEntry entry, int x, int y) {
        int frame = this.animRanges[entry.frameIndex] + entry.frameFlags;
        short pose = this.frames[frame << 1];
        int part = this.ranges[pose];
        short end = this.ranges[pose + 1];

        for (; part < end; ++part) {
            int offset = part * 7;
            short quad = this.triangles[offset];
            short m00 = this.triangles[offset + 1];
            short m01 = this.triangles[offset + 2];
            short dx = this.triangles[offset + 3];
            short m10 = this.triangles[offset + 4];
            short m11 = this.triangles[offset + 5];
            short dy = this.triangles[offset + 6];
            int quadOffset = quad << 2;
            short srcX = this.quads[quadOffset];
            short srcY = this.quads[quadOffset + 1];
            short width = this.quads[quadOffset + 2];
            short height = this.quads[quadOffset + 3];
            int transform = 0;
            int shiftX = 0;
            int shiftY = 0;
            // the part's 2x2 matrix selects the sprite transform and the shift of its anchor
            if (m00 == 1 && m01 == 0 && m10 == 0 && m11 == 1) {
                transform = 0;
            } else if (m00 == 0 && m01 == -1 && m10 == 1 && m11 == 0) {
                transform = 5;
                shiftX = -height;
            } else if (m00 == -1 && m01 == 0 && m10 == 0 && m11 == -1) {
                transform = 3;
                shiftX = -width;
                shiftY = -height;
            } else if (m00 == 0 && m01 == 1 && m10 == -1 && m11 == 0) {
                transform = 6;
                shiftY = -width;
            } else if (m00 == -1 && m01 == 0 && m10 == 0 && m11 == 1) {
                transform = 2;
                shiftX = -width;
                shiftY = 0;
            } else if (m00 == 0 && m01 == -1 && m10 == -1 && m11 == 0) {
                transform = 7;
                shiftX = -height;
                shiftY = -width;
            } else if (m00 == 1 && m01 == 0 && m10 == 0 && m11 == -1) {
                transform = 1;
                shiftX = 0;
                shiftY = -height;
            } else if (m00 == 0 && m01 == 1 && m10 == 1 && m11 == 0) {
                transform = 4;
                shiftX = 0;
                shiftY = 0;
            }

            // Anchor 20 places the region by its top-left corner; the shift moves that corner to
            // match the flip or rotation.
            graphics.drawRegion(this.texture, srcX, srcY, width, height, transform, x + shiftX + dx, y + shiftY + dy, 20);
        }

    }

    public final void clear() {
        this.texture = null;
        this.quads = null;
        this.ranges = null;
        this.triangles = null;
        this.frames = null;
        this.animRanges = null;
        this.ids = null;
    }
}
