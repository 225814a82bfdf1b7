package unnamed;

/**
 * A drawable model with its animation sets, as the renderer creates it.
 */
public interface Playable {

    /**
     * Looks a set up by id; the default ids give -1 when there is none, so check them first.
     */
    public AnimationSet findAnimationSet(int id);

    /** Id of the animation set chosen by default, -1 when there is none. */
    public int getDefaultAnimationSet();

    /** Id of the sequence played by default, -1 when there is none. */
    public int getDefaultSequence();

    public Playable copy();

    public void release();

    /** Passes culling and depth flags (as Model.setRenderFlags takes them) to the model's layers. */
    public void setRenderFlags(int flags);
}
