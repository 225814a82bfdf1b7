package unnamed;

/**
 * Bundles the game screen with its actor list (a new list from the platform), its renderer
 * and its collision context.
 */
public final class SceneContext
{
    public Aim collide;
    public ElementList actors;
    public Renderer renderer;
    public GameScreen2 screen;

    public SceneContext(GameScreen2 screen)
    {
        this.screen = screen;
        this.actors = GameLoop.platform.createList();
    }
}
