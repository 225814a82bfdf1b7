package unnamed;

/**
 * A drawable model with its animation sets, as the renderer creates it.
 */
public interface Playable {

    public AnimationSet findTrack(int version);

    /** Id of the animation set chosen by default, -1 when there is none. */
    public int getFrame();

    /** Id of the sequence played by default, -1 when there is none. */
    public int length();

    public Playable nextPlayable();

    public void rewind();

    public void setFrame(int index);
}
