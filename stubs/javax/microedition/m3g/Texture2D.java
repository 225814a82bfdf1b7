/*
 * Stand-in for JSR-184 javax.microedition.m3g.Texture2D: a texture image with
 * a texture-coordinate transform (inherited from Transformable) and a
 * blending function. It samples nothing; it keeps the image and the blending
 * function. Only the members the game calls are public.
 */
package javax.microedition.m3g;

import java.util.Vector;

/**
 * A 2D texture.
 */
public class Texture2D extends Transformable {

    /** Texture2D.FUNC_ADD, the lowest blending function. */
    static final int FUNC_ADD = 224;
    /** Texture2D.FUNC_MODULATE, the default. */
    static final int FUNC_MODULATE = 227;
    /** Texture2D.FUNC_REPLACE, the highest blending function. */
    static final int FUNC_REPLACE = 228;

    /** The texture image. */
    Image2D image;

    /** The blending function. */
    int blending = FUNC_MODULATE;

    /**
     * Creates a texture from an image, with FUNC_MODULATE blending.
     *
     * @param image the image
     * @throws NullPointerException if image is null
     */
    public Texture2D(Image2D image) {
        // Image sizes are not checked here; JSR-184 throws IllegalArgumentException unless they
        // are powers of two within the maximum.
        if (image == null) {
            throw new NullPointerException("image");
        }
        this.image = image;
    }

    /**
     * Sets the blending function.
     *
     * @param func FUNC_ADD (224), FUNC_BLEND (225), FUNC_DECAL (226),
     *        FUNC_MODULATE (227) or FUNC_REPLACE (228)
     * @throws IllegalArgumentException for any other value
     */
    public void setBlending(int func) {
        if (func < FUNC_ADD || func > FUNC_REPLACE) {
            throw new IllegalArgumentException("blending function " + func);
        }
        blending = func;
    }

    Object3D newBlank() {
        return new Texture2D(image);
    }

    void addReferences(Vector out) {
        super.addReferences(out);
        out.addElement(image);
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        Texture2D t = (Texture2D) copy;
        t.image = image;
        t.blending = blending;
    }
}
