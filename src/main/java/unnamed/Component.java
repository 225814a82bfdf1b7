package unnamed;

/**
 * One animation track of an animation set: it is attached to a model, poses it and advances its
 * own time.
 */
public interface Component {

    public void attach(Component current);

    public void detach();

    public int getPriority();

    public void render(Playable playable, int time);

    public int handleInput(Playable playable, int state, int flags, int time);
}
