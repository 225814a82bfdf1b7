/*
 * Stand-in for JSR-184 javax.microedition.m3g.AnimationController: maps world
 * time to sequence time (sequenceTime = refSequenceTime + speed * (worldTime -
 * refWorldTime)) and gives the blending weight and active interval of the
 * tracks that use it. Only the members the game calls are public; the other
 * values can come from a loaded file.
 */
package javax.microedition.m3g;

/**
 * Controls the timing and weight of a set of animation tracks.
 */
public class AnimationController extends Object3D {

    /** Playback speed, 1 by default. */
    float speed = 1.0f;

    /** Blending weight, 1 by default. */
    float weight = 1.0f;

    /** Active interval in world time; start == end means always active. */
    int activeIntervalStart, activeIntervalEnd;

    /** Reference sequence time, 0 by default. */
    float referenceSequenceTime;

    /** Reference world time, 0 by default. */
    int referenceWorldTime;

    /**
     * Creates a controller: always active, weight 1, speed 1, and sequence
     * time 0 at world time 0.
     */
    public AnimationController() {
    }

    /**
     * Sets the reference point of the time mapping: at the given world time
     * the sequence time will be the given sequence time.
     *
     * @param sequenceTime sequence time in milliseconds
     * @param worldTime world time in milliseconds
     */
    public void setPosition(float sequenceTime, int worldTime) {
        referenceSequenceTime = sequenceTime;
        referenceWorldTime = worldTime;
    }

    /**
     * Returns the sequence time corresponding to a world time.
     */
    float sequenceTime(int worldTime) {
        return referenceSequenceTime + speed * (float) ((long) worldTime - referenceWorldTime);
    }

    /**
     * Tells whether this controller is active at the given world time.
     */
    boolean isActive(int worldTime) {
        if (activeIntervalStart == activeIntervalEnd) {
            return true;
        }
        return worldTime >= activeIntervalStart && worldTime < activeIntervalEnd;
    }

    Object3D newBlank() {
        return new AnimationController();
    }

    void copyInto(Object3D copy) {
        super.copyInto(copy);
        AnimationController c = (AnimationController) copy;
        c.speed = speed;
        c.weight = weight;
        c.activeIntervalStart = activeIntervalStart;
        c.activeIntervalEnd = activeIntervalEnd;
        c.referenceSequenceTime = referenceSequenceTime;
        c.referenceWorldTime = referenceWorldTime;
    }
}
