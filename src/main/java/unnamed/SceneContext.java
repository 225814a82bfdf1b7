package unnamed;

/**
 * Bundles the game screen with the shared random source taken from the running midlet.
 */
public final class SceneContext
{
    public Aim audio;
    public ElementList random;
    public Renderer renderer;
    public GameScreen2 context;

    public SceneContext(GameScreen2 context)
    {
        this.context = context;
        this.random = GameLoop.midlet.getRandom();
    }
}
