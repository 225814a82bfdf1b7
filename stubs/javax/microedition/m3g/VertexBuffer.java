/*
 * Stand-in for JSR-184 javax.microedition.m3g.VertexBuffer: the vertex
 * arrays of a mesh. The game only asks whether per-vertex colours exist
 * (getColors), so this stand-in keeps the colour array only and has no
 * public constructor.
 */
package javax.microedition.m3g;

import java.util.Vector;

/**
 * The vertex attribute arrays of a mesh.
 */
public class VertexBuffer extends Object3D {

    /** The per-vertex colour array, or null. */
    VertexArray colors;

    /** Vertex buffers come only from inside the package. */
    VertexBuffer() {
    }

    /**
     * Returns the per-vertex colour array.
     *
     * @return the colour array, or null if the vertices have no colours
     */
    public VertexArray getColors() {
        return colors;
    }

    Object3D newBlank() {
        return new VertexBuffer();
    }

    void addReferences(Vector out) {
        super.addReferences(out);
        if (colors != null) {
            out.addElement(colors);
        }
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        ((VertexBuffer) copy).colors = colors;
    }
}
