/*
 * Stand-in for JSR-184 javax.microedition.m3g.SkinnedMesh: a mesh deformed by
 * a skeleton group. The game only tests "instanceof SkinnedMesh"; this
 * stand-in has no public constructor and its Loader reads no skinned meshes.
 */
package javax.microedition.m3g;

import java.util.Vector;

/**
 * A mesh with a skeleton.
 */
public class SkinnedMesh extends Mesh {

    /** The skeleton group, owned by this mesh (its parent is this mesh). */
    Group skeleton;

    /**
     * Creates a skinned mesh; the skeleton becomes a child of this mesh.
     */
    SkinnedMesh(VertexBuffer vertices, Appearance[] appearances, Group skeleton) {
        super(vertices, appearances);
        setSkeleton(skeleton);
    }

    private void setSkeleton(Group skeleton) {
        // A null skeleton is accepted here; JSR-184 throws NullPointerException for it.
        if (skeleton != null) {
            if (skeleton.parent != null) {
                throw new IllegalArgumentException("skeleton already has a parent");
            }
            skeleton.parent = this;
        }
        this.skeleton = skeleton;
    }

    Object3D newBlank() {
        return new SkinnedMesh(null, null, null);
    }

    void addReferences(Vector out) {
        super.addReferences(out);
        if (skeleton != null) {
            out.addElement(skeleton);
        }
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        SkinnedMesh mesh = (SkinnedMesh) copy;
        mesh.setSkeleton(skeleton == null ? null : (Group) skeleton.duplicate());
    }
}
