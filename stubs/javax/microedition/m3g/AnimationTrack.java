/*
 * Stand-in for JSR-184 javax.microedition.m3g.AnimationTrack: binds a
 * KeyframeSequence to an animatable property (256..276) of the object it is
 * added to, under an AnimationController. Only the members the game calls
 * are public.
 */
package javax.microedition.m3g;

import java.util.Vector;

/**
 * Associates a keyframe sequence with a property and a controller.
 */
public class AnimationTrack extends Object3D {

    /** AnimationTrack.ALPHA, the lowest property value. */
    static final int FIRST_PROPERTY = 256;
    /** AnimationTrack.VISIBILITY, the highest property value. */
    static final int LAST_PROPERTY = 276;

    /** The keyframe sequence, never null. */
    final KeyframeSequence sequence;

    /** The animated property. */
    final int property;

    /** The controller, or null (a track without a controller is ignored by animate). */
    AnimationController controller;

    /**
     * Creates a track animating the given property with the given sequence.
     *
     * @param sequence the keyframes
     * @param property an AnimationTrack property constant (256..276), e.g. 268 ORIENTATION
     * @throws NullPointerException if sequence is null
     * @throws IllegalArgumentException if property is out of range, or the
     *         sequence's component count does not suit ORIENTATION (4),
     *         TRANSLATION (3) or SCALE (1 or 3)
     */
    public AnimationTrack(KeyframeSequence sequence, int property) {
        if (sequence == null) {
            throw new NullPointerException("sequence");
        }
        if (property < FIRST_PROPERTY || property > LAST_PROPERTY) {
            throw new IllegalArgumentException("property " + property);
        }
        int c = sequence.numComponents;
        // This stub checks the component count only for these three properties. The JSR-184 class
        // also throws IllegalArgumentException for a sequence that does not suit any other
        // property.
        if ((property == Transformable.ORIENTATION && c != 4)
                || (property == Transformable.TRANSLATION && c != 3)
                || (property == Transformable.SCALE && c != 1 && c != 3)) {
            throw new IllegalArgumentException("sequence with " + c
                    + " components does not suit property " + property);
        }
        this.sequence = sequence;
        this.property = property;
    }

    /**
     * Sets the controller.
     *
     * @param controller the controller, or null to disable the track
     */
    public void setController(AnimationController controller) {
        this.controller = controller;
    }

    /**
     * Returns the controller.
     *
     * @return the controller, or null
     */
    public AnimationController getController() {
        return controller;
    }

    /**
     * Returns the keyframe sequence.
     *
     * @return the sequence
     */
    public KeyframeSequence getKeyframeSequence() {
        return sequence;
    }

    /**
     * Returns the animated property.
     *
     * @return the property constant (256..276)
     */
    public int getTargetProperty() {
        return property;
    }

    Object3D newBlank() {
        return new AnimationTrack(sequence, property);
    }

    void addReferences(Vector out) {
        super.addReferences(out);
        out.addElement(sequence);
        if (controller != null) {
            out.addElement(controller);
        }
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        ((AnimationTrack) copy).controller = controller;
    }
}
