package unnamed;

/**
 * One motion of an animation set: it is attached to a model, poses it at a frame tick
 * (applyFrame) and advances its own frame tick (advance).
 */
public interface Component {

    /**
     * attach is given the motion that was current; AnimationSet.release calls detach on each
     * motion.
     */
    public void attach(Component current);

    public void detach();

    public int getId();

    public void applyFrame(Playable playable, int time);

    public int advance(Playable playable, int frameTick, int status, int elapsed);
}
