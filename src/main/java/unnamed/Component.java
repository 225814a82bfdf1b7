package unnamed;

/**
 * One animation track of an animation set: it is attached to a model, poses it and advances its
 * own time.
 */
public interface Component {

    public void attach(Component current);

    public void detach();

    public int getId();

    public void applyFrame(Playable playable, int time);

    public int advance(Playable playable, int frameTick, int status, int elapsed);
}
