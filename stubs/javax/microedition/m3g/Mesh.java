/*
 * Stand-in for JSR-184 javax.microedition.m3g.Mesh: a node made of a vertex
 * buffer and one appearance per submesh. This stand-in has no public
 * constructor and its Loader reads no mesh objects, so the game only meets
 * Mesh as a type; the members the game calls (getSubmeshCount, getAppearance,
 * setAppearance, getVertexBuffer) work on the state set by the package.
 */
package javax.microedition.m3g;

import java.util.Vector;

/**
 * A polygon mesh node.
 */
public class Mesh extends Node {

    /** The vertex buffer, shared with duplicates. */
    VertexBuffer vertexBuffer;

    /** One appearance (or null) per submesh. */
    Appearance[] appearances;

    /**
     * Creates a mesh with the given vertices and as many submeshes as appearances.
     */
    Mesh(VertexBuffer vertices, Appearance[] appearances) {
        // Null vertices are accepted, unlike in the real Mesh, which throws NullPointerException;
        // newBlank needs that.
        this.vertexBuffer = vertices;
        this.appearances = appearances == null ? new Appearance[0] : appearances;
    }

    /**
     * Returns the number of submeshes.
     *
     * @return the submesh count
     */
    public int getSubmeshCount() {
        // Counted from appearances, since this stub keeps no index buffers.
        return appearances.length;
    }

    /**
     * Returns the appearance of a submesh.
     *
     * @param index submesh index
     * @return the appearance, or null
     * @throws IndexOutOfBoundsException if index is out of range
     */
    public Appearance getAppearance(int index) {
        checkIndex(index);
        return appearances[index];
    }

    /**
     * Sets the appearance of a submesh.
     *
     * @param index submesh index
     * @param appearance the appearance, or null
     * @throws IndexOutOfBoundsException if index is out of range
     */
    public void setAppearance(int index, Appearance appearance) {
        checkIndex(index);
        appearances[index] = appearance;
    }

    /**
     * Returns the vertex buffer.
     *
     * @return the vertex buffer
     */
    public VertexBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= appearances.length) {
            throw new IndexOutOfBoundsException("submesh index " + index);
        }
    }

    Object3D newBlank() {
        return new Mesh(null, null);
    }

    void addReferences(Vector out) {
        super.addReferences(out);
        if (vertexBuffer != null) {
            out.addElement(vertexBuffer);
        }
        for (int i = 0; i < appearances.length; i++) {
            if (appearances[i] != null) {
                out.addElement(appearances[i]);
            }
        }
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        Mesh mesh = (Mesh) copy;
        mesh.vertexBuffer = vertexBuffer;
        mesh.appearances = new Appearance[appearances.length];
        System.arraycopy(appearances, 0, mesh.appearances, 0, appearances.length);
    }
}
