/*
 * Stand-in for JSR-184 javax.microedition.m3g.VertexArray: an array of
 * per-vertex data. The game only uses it as the type returned by
 * VertexBuffer.getColors(); this stand-in holds the array dimensions only and
 * has no public members.
 */
package javax.microedition.m3g;

/**
 * Per-vertex attribute data.
 */
public class VertexArray extends Object3D {

    /** Number of vertices. */
    int numVertices;

    /** Components per vertex (2 to 4). */
    int numComponents;

    /** Bytes per component (1 or 2). */
    int componentSize;

    /**
     * Creates an array of the given dimensions.
     */
    VertexArray(int numVertices, int numComponents, int componentSize) {
        // No range checks here, unlike JSR-184, which throws.
        this.numVertices = numVertices;
        this.numComponents = numComponents;
        this.componentSize = componentSize;
    }

    Object3D newBlank() {
        return new VertexArray(numVertices, numComponents, componentSize);
    }
}
