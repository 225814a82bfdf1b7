/*
 * Stand-in for JSR-184 javax.microedition.m3g.Image2D: a 2D image for
 * textures. It converts no pixels; it keeps the format and the source image
 * object (an lcdui Image in the game). Only the constructor the game calls
 * is public.
 */
package javax.microedition.m3g;

/**
 * An image used by textures.
 */
public class Image2D extends Object3D {

    /** Image2D.ALPHA, the lowest format value. */
    static final int ALPHA = 96;
    /** Image2D.RGBA, the highest format value. */
    static final int RGBA = 100;

    /** The pixel format. */
    int format;

    /** The source image object. */
    Object image;

    /**
     * Creates an image from a source image object.
     *
     * @param format ALPHA (96), LUMINANCE (97), LUMINANCE_ALPHA (98), RGB (99) or RGBA (100)
     * @param image the source image (an lcdui Image)
     * @throws NullPointerException if image is null
     * @throws IllegalArgumentException if format is not one of the above
     */
    public Image2D(int format, Object image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        if (format < ALPHA || format > RGBA) {
            throw new IllegalArgumentException("image format " + format);
        }
        this.format = format;
        // Keeps any object as it is; JSR-184 rejects a source that is not an Image and copies its
        // pixels.
        this.image = image;
    }

    Object3D newBlank() {
        return new Image2D(format, image);
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        Image2D i = (Image2D) copy;
        i.format = format;
        i.image = image;
    }
}
