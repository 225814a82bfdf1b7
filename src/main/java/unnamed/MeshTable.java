/*
 * Reads one stream in a fixed order: an image count, then for each entry a flag byte, an optional
 * UTF image name loaded through GameLoop.platform, a skipped int and an id, then a sprite count,
 * then for each sprite an id followed by that sprite's own data. getImage and getSprite search
 * their id arrays linearly and return null on no match. The arrays passed to setImages and
 * setImageIds are held apart from the loaded ones. release clears all six arrays, releasing each
 * sprite first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Maps ids to images (those given by the caller, then those named in the file) and to the sprite
 * animations loaded from one stream; an IOException leaves the arrays partly filled.
 */
public final class MeshTable {
    private int[] loadedImageIds;
    int[] imageIds;
    private int[] spriteIds;
    Sized[] images;
    private Sized[] loadedImages;
    private SpriteAnimation[] sprites;

    public final void load(String path) {
        try {
            DataInputStream stream = GameLoop.platform.openStream(path);
            int count = stream.readInt();
            int i;
            // With count 0 or less the loaded arrays stay null, which getImage reports as not
            // found.
            if (count > 0) {
                this.loadedImages = new Sized[count];
                this.loadedImageIds = new int[count];

                for (i = 0; i < count; ++i) {
                    // Only a flag of exactly 1 is followed by a name; any other value leaves that
                    // image slot null, but its id is still read.
                    byte hasImage = stream.readByte();
                    if (hasImage == 1) {
                        String imageName = stream.readUTF();
                        this.loadedImages[i] = GameLoop.platform.loadImage(imageName);
                    }

                    // This int is read and dropped so the stream stays aligned with the id that
                    // follows it.
                    stream.readInt();
                    this.loadedImageIds[i] = stream.readInt();
                }
            }

            int spriteCount = stream.readInt();
            this.sprites = new SpriteAnimation[spriteCount];
            this.spriteIds = new int[spriteCount];

            for (i = 0; i < spriteCount; ++i) {
                // Each sprite's read consumes its own part of the stream before the next id is
                // read, so ids and sprite data must alternate in the file.
                this.sprites[i] = new SpriteAnimation(this);
                this.spriteIds[i] = stream.readInt();
                this.sprites[i].read(stream);
            }

            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setImages(Sized[] images) {
        this.images = images;
    }

    public final void setImageIds(int[] imageIds) {
        this.imageIds = imageIds;
    }

    /**
     * Only ids read by load are searched; the arrays given to setImageIds and setImages play no
     * part here.
     */
    public final Sized getImage(int id) {
        if (this.loadedImageIds == null) {
            return null;
        } else {
            for (int i = 0; i < this.loadedImageIds.length; ++i) {
                if (this.loadedImageIds[i] == id) {
                    // With duplicate ids the earliest entry wins, and a slot whose flag was not 1
                    // returns null just like a missing id.
                    return this.loadedImages[i];
                }
            }

            return null;
        }
    }

    /**
     * Throws if called before load has set spriteIds.
     */
    public final SpriteAnimation getSprite(int id) {
        for (int i = 0; i < this.spriteIds.length; ++i) {
            if (this.spriteIds[i] == id) {
                return this.sprites[i];
            }
        }

        return null;
    }

    public final void release() {
        int i;
        if (this.sprites != null) {
            for (i = 0; i < this.sprites.length; ++i) {
                this.sprites[i].release();
                this.sprites[i] = null;
            }

            this.sprites = null;
        }

        this.spriteIds = null;
        if (this.images != null) {
            for (i = 0; i < this.images.length; ++i) {
                if (this.images[i] != null) {
                    this.images[i] = null;
                }
            }

            this.images = null;
        }

        this.imageIds = null;
        if (this.loadedImages != null) {
            for (i = 0; i < this.loadedImages.length; ++i) {
                this.loadedImages[i] = null;
            }

            this.loadedImages = null;
        }

        this.loadedImageIds = null;
    }
}
