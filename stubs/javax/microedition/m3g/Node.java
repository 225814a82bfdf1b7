/*
 * Stand-in for JSR-184 javax.microedition.m3g.Node: a scene graph node with a
 * parent link and the per-node state the file format stores (rendering and
 * picking enable, alpha factor, scope, alignment). The ALPHA, PICKABILITY and
 * VISIBILITY animation properties are stored here. No public members beyond
 * the inherited ones, since the game only uses Node as a type.
 */
package javax.microedition.m3g;

/**
 * Base class of the scene graph nodes.
 */
public abstract class Node extends Transformable {

    /** AnimationTrack.ALPHA */
    static final int ALPHA = 256;
    /** AnimationTrack.PICKABILITY */
    static final int PICKABILITY = 269;
    /** AnimationTrack.VISIBILITY */
    static final int VISIBILITY = 276;

    /** Node.NONE, the default alignment target. */
    static final int NONE = 144;

    /** The parent node (a Group, or the SkinnedMesh owning a skeleton), or null. */
    Node parent;

    /** Rendering enable flag. */
    boolean renderingEnabled = true;

    /** Picking enable flag. */
    boolean pickingEnabled = true;

    /** Alpha factor, 0..1. */
    float alphaFactor = 1.0f;

    /** Scope mask. */
    int scope = -1;

    /** Alignment targets (NONE, ORIGIN, X_AXIS, Y_AXIS or Z_AXIS). */
    int zTarget = NONE, yTarget = NONE;

    /** Alignment reference nodes, or null. */
    Node zReference, yReference;

    /** Only the classes of this package may extend Node directly. */
    Node() {
    }

    boolean supportsProperty(int property) {
        return property == ALPHA || property == PICKABILITY || property == VISIBILITY
                || super.supportsProperty(property);
    }

    void applyProperty(int property, float[] value) {
        if (property == ALPHA) {
            float a = value[0];
            alphaFactor = a < 0.0f ? 0.0f : (a > 1.0f ? 1.0f : a);
        } else if (property == PICKABILITY) {
            pickingEnabled = value[0] >= 0.5f;
        } else if (property == VISIBILITY) {
            renderingEnabled = value[0] >= 0.5f;
        } else {
            super.applyProperty(property, value);
        }
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        Node n = (Node) copy;
        n.parent = null;
        n.renderingEnabled = renderingEnabled;
        n.pickingEnabled = pickingEnabled;
        n.alphaFactor = alphaFactor;
        n.scope = scope;
        n.zTarget = zTarget;
        n.yTarget = yTarget;
        n.zReference = zReference;
        n.yReference = yReference;
    }
}
