/*
 * Stand-in for JSR-184 javax.microedition.m3g.Appearance: the rendering
 * attributes of a submesh (textures, compositing mode, polygon mode). It
 * draws nothing; it only keeps the references the game sets and reads back.
 * Only the members the game calls are public.
 */
package javax.microedition.m3g;

import java.util.Vector;

/**
 * A set of rendering attributes.
 */
public class Appearance extends Object3D {

    /** Number of texture units this stand-in offers. */
    static final int TEXTURE_UNITS = 2;

    /** Texture per unit, or null. */
    Texture2D[] textures = new Texture2D[TEXTURE_UNITS];

    /** Compositing mode, or null. */
    CompositingMode compositingMode;

    /** Polygon mode, or null. */
    PolygonMode polygonMode;

    /** Appearances come only from inside the package. */
    Appearance() {
    }

    /**
     * Returns the texture of a texturing unit.
     *
     * @param index texture unit (0 or 1)
     * @return the texture, or null
     * @throws IndexOutOfBoundsException if index is not a valid unit
     */
    public Texture2D getTexture(int index) {
        checkUnit(index);
        return textures[index];
    }

    /**
     * Sets the texture of a texturing unit.
     *
     * @param index texture unit (0 or 1)
     * @param texture the texture, or null
     * @throws IndexOutOfBoundsException if index is not a valid unit
     */
    public void setTexture(int index, Texture2D texture) {
        checkUnit(index);
        textures[index] = texture;
    }

    /**
     * Returns the compositing mode.
     *
     * @return the compositing mode, or null
     */
    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    /**
     * Sets the compositing mode.
     *
     * @param compositingMode the compositing mode, or null
     */
    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    /**
     * Returns the polygon mode.
     *
     * @return the polygon mode, or null
     */
    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    /**
     * Sets the polygon mode.
     *
     * @param polygonMode the polygon mode, or null
     */
    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    private static void checkUnit(int index) {
        // The unit count is fixed at 2 here; in JSR-184 it depends on the implementation and is
        // reported as numTextureUnits by Graphics3D.getProperties.
        if (index < 0 || index >= TEXTURE_UNITS) {
            throw new IndexOutOfBoundsException("texture unit " + index);
        }
    }

    Object3D newBlank() {
        return new Appearance();
    }

    void addReferences(Vector out) {
        super.addReferences(out);
        if (compositingMode != null) {
            out.addElement(compositingMode);
        }
        if (polygonMode != null) {
            out.addElement(polygonMode);
        }
        for (int i = 0; i < TEXTURE_UNITS; i++) {
            if (textures[i] != null) {
                out.addElement(textures[i]);
            }
        }
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        Appearance a = (Appearance) copy;
        a.compositingMode = compositingMode;
        a.polygonMode = polygonMode;
        for (int i = 0; i < TEXTURE_UNITS; i++) {
            a.textures[i] = textures[i];
        }
    }
}
