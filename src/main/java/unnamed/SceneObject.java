package unnamed;

/**
 * One item that the publisher plug-in sells: its panel in the publisher layout, its place in the
 * game, and the counters kept in the plug-in's record store.
 */
public final class SceneObject {
    public Level level;
    /** Id of the item's panel group in the publisher layout. */
    public int id;
    public int groupIndex;
    public int stageIndex;
    /** Messages the item takes to be paid. */
    public int count;
    public boolean completed;
    public int sentCount;
    public int unlockCount;
    // The five bytes kept per item in the record store.
    public int status;
    public int score;
    public int stars;
    public int bonus;
    public int tries;

    public SceneObject(Level level) {
        this.level = level;
    }
}
