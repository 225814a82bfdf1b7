/*
 * Stand-in for JSR-184 javax.microedition.m3g.Object3D: the base of every
 * scene graph object. Keeps the user ID, the user object and the animation
 * tracks; implements animate (keyframe sampling and weighted blending applied
 * to the owner), find (search through referenced objects) and duplicate (copy
 * of the same class; scene graph children are copied, other references are
 * shared). Only the members the game calls are public.
 */
package javax.microedition.m3g;

import java.util.Vector;

/**
 * Base class of all M3G objects.
 */
public abstract class Object3D {

    /** The user ID; 0 by default. */
    int userID;

    /** The user object; null by default. The Loader puts user parameters here. */
    Object userObject;

    /** The AnimationTrack objects attached to this object. */
    Vector animationTracks = new Vector();

    /** Only the classes of this package may extend Object3D directly. */
    Object3D() {
    }

    /**
     * Returns the user ID of this object.
     *
     * @return the user ID
     */
    public int getUserID() {
        return userID;
    }

    /**
     * Sets the user ID of this object.
     *
     * @param userID the new user ID
     */
    public void setUserID(int userID) {
        this.userID = userID;
    }

    /**
     * Returns the user object of this object.
     *
     * @return the user object, or null
     */
    public Object getUserObject() {
        return userObject;
    }

    /**
     * Sets the user object of this object.
     *
     * @param userObject any object, or null
     */
    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    /**
     * Attaches an animation track to this object.
     *
     * @param animationTrack the track
     * @throws NullPointerException if animationTrack is null
     * @throws IllegalStateException if the track is already attached to this object
     * @throws IllegalArgumentException if this object has no such animatable property,
     *         or another track on the same property has a different number of components
     */
    public void addAnimationTrack(AnimationTrack animationTrack) {
        if (animationTrack == null) {
            throw new NullPointerException("animationTrack");
        }
        if (animationTracks.contains(animationTrack)) {
            throw new IllegalStateException("track already added");
        }
        int property = animationTrack.getTargetProperty();
        if (!supportsProperty(property)) {
            throw new IllegalArgumentException("property " + property
                    + " is not animatable in " + getClass().getName());
        }
        int components = animationTrack.getKeyframeSequence().numComponents;
        for (int i = 0; i < animationTracks.size(); i++) {
            AnimationTrack other = (AnimationTrack) animationTracks.elementAt(i);
            if (other.getTargetProperty() == property
                    && other.getKeyframeSequence().numComponents != components) {
                throw new IllegalArgumentException("incompatible track for property " + property);
            }
        }
        animationTracks.addElement(animationTrack);
    }

    /**
     * Detaches an animation track from this object. A null track or one that
     * is not attached is ignored.
     *
     * @param animationTrack the track to remove
     */
    public void removeAnimationTrack(AnimationTrack animationTrack) {
        if (animationTrack != null) {
            animationTracks.removeElement(animationTrack);
        }
    }

    /**
     * Updates the animated properties of this object and of every object
     * reachable from it (children, appearances, ...) to the given world time.
     * For each property, the values of the tracks whose controller is set and
     * active are sampled at the controller's sequence time and summed with the
     * controllers' weights; orientations are then normalised. Properties with
     * no active track keep their value.
     *
     * @param time the world time in milliseconds
     * @return always 0x7FFFFFFF; this stand-in does not compute the validity interval
     */
    public int animate(int time) {
        animateTree(time);
        return 0x7FFFFFFF;
    }

    /**
     * Finds the first object with the given user ID: this object, else the
     * objects it references, searched depth first.
     *
     * @param userID the user ID to look for
     * @return the object found, or null
     */
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        Vector refs = new Vector();
        addReferences(refs);
        for (int i = 0; i < refs.size(); i++) {
            Object3D found = ((Object3D) refs.elementAt(i)).find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns a copy of this object, of the same class. The user ID, user
     * object, animation tracks (shared) and all property values are copied;
     * scene graph descendants (children of groups) are duplicated, other
     * referenced objects are shared. The copy of a node has no parent.
     *
     * @return the copy
     */
    public Object3D duplicate() {
        Object3D copy = null;
        Class cls = getClass();
        if (!cls.getName().startsWith("javax.microedition.m3g.")) {
            // A subclass outside this package: try its no-argument constructor.
            try {
                copy = (Object3D) cls.newInstance();
            } catch (Throwable e) {
                copy = null;
            }
        }
        if (copy == null) {
            copy = newBlank();
        }
        copyInto(copy);
        return copy;
    }

    // ------------------------------------------------------------------
    // Package-private machinery

    /**
     * Creates a blank object of this object's M3G class, for duplicate().
     */
    abstract Object3D newBlank();

    /**
     * Copies the state of this object into copy; subclasses call super first.
     */
    void copyInto(Object3D copy) {
        copy.userID = userID;
        copy.userObject = userObject;
        copy.animationTracks = new Vector();
        for (int i = 0; i < animationTracks.size(); i++) {
            copy.animationTracks.addElement(animationTracks.elementAt(i));
        }
    }

    /**
     * Adds the objects this one references to out (what find and animate
     * descend into); subclasses call super first.
     */
    void addReferences(Vector out) {
        for (int i = 0; i < animationTracks.size(); i++) {
            out.addElement(animationTracks.elementAt(i));
        }
    }

    /**
     * Tells whether an AnimationTrack property (256..276) can target this object.
     */
    boolean supportsProperty(int property) {
        return false;
    }

    /**
     * Sets an animated property to the blended value (value has as many
     * entries as the track's keyframes have components).
     */
    void applyProperty(int property, float[] value) {
    }

    /**
     * Animates this object, then everything it references.
     */
    private void animateTree(int time) {
        applyAnimation(time);
        Vector refs = new Vector();
        addReferences(refs);
        for (int i = 0; i < refs.size(); i++) {
            ((Object3D) refs.elementAt(i)).animateTree(time);
        }
    }

    /**
     * Samples and blends this object's own tracks, property by property.
     */
    private void applyAnimation(int time) {
        int n = animationTracks.size();
        if (n == 0) {
            return;
        }
        boolean[] done = new boolean[n];
        for (int i = 0; i < n; i++) {
            if (done[i]) {
                continue;
            }
            AnimationTrack first = (AnimationTrack) animationTracks.elementAt(i);
            int property = first.getTargetProperty();
            int components = first.getKeyframeSequence().numComponents;
            float[] sum = new float[components];
            float[] sample = new float[components];
            boolean contributed = false;
            for (int j = i; j < n; j++) {
                AnimationTrack track = (AnimationTrack) animationTracks.elementAt(j);
                if (track.getTargetProperty() != property) {
                    continue;
                }
                done[j] = true;
                AnimationController controller = track.getController();
                if (controller == null || !controller.isActive(time) || controller.weight == 0.0f) {
                    continue;
                }
                track.getKeyframeSequence().sample(controller.sequenceTime(time), sample);
                for (int k = 0; k < components; k++) {
                    sum[k] += controller.weight * sample[k];
                }
                contributed = true;
            }
            if (contributed) {
                applyProperty(property, sum);
            }
        }
    }
}
