/*
 * Stand-in for JSR-184 javax.microedition.m3g.Group: a node holding an ordered
 * list of child nodes. A node can have one parent only. Only the members the
 * game calls are public.
 */
package javax.microedition.m3g;

import java.util.Vector;

/**
 * A scene graph node that contains other nodes.
 */
public class Group extends Node {

    /** The child nodes, in insertion order. */
    Vector children = new Vector();

    /**
     * Creates an empty group.
     */
    public Group() {
    }

    /**
     * Appends a child node and makes this group its parent.
     *
     * @param child the node to add
     * @throws NullPointerException if child is null
     * @throws IllegalArgumentException if child is this group, already has a
     *         parent, or is an ancestor of this group
     */
    public void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException("child");
        }
        if (child == this) {
            throw new IllegalArgumentException("a group cannot be its own child");
        }
        if (child.parent != null) {
            throw new IllegalArgumentException("child already has a parent");
        }
        for (Node n = parent; n != null; n = n.parent) {
            if (n == child) {
                throw new IllegalArgumentException("child is an ancestor of this group");
            }
        }
        children.addElement(child);
        child.parent = this;
    }

    /**
     * Returns the child at the given index.
     *
     * @param index 0 .. getChildCount()-1
     * @return the child node
     * @throws IndexOutOfBoundsException if index is out of range
     */
    public Node getChild(int index) {
        if (index < 0 || index >= children.size()) {
            throw new IndexOutOfBoundsException("child index " + index);
        }
        return (Node) children.elementAt(index);
    }

    /**
     * Returns the number of children.
     *
     * @return the child count
     */
    public int getChildCount() {
        return children.size();
    }

    Object3D newBlank() {
        return new Group();
    }

    void addReferences(Vector out) {
        super.addReferences(out);
        for (int i = 0; i < children.size(); i++) {
            out.addElement(children.elementAt(i));
        }
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        Group g = (Group) copy;
        for (int i = 0; i < children.size(); i++) {
            g.addChild((Node) ((Node) children.elementAt(i)).duplicate());
        }
    }
}
