package unnamed;

/**
 * One item that the publisher plug-in sells, with the five counters kept for it in the
 * plug-in's record store.
 */
public final class SceneObject {
    public Level level;
    /** Id of the item's panel group in the publisher layout. */
    public int id;
    /** Where in the game the item is asked for; group 0, stage 0 is the first place. */
    public int groupIndex;
    public int stageIndex;
    /** 1 once the item is locked for good. */
    public int status;
    /** Purchases made; play stops for the item while there is none. */
    public int score;
    /** Messages one purchase takes. */
    public int stars;
    public int bonus;
    /** Messages sent. */
    public int tries;

    /**
     * groupIndex and stageIndex stay 0, the first place; status, score, bonus and tries start at
     * 0.
     */
    public SceneObject(Level level, int id, int stars) {
        this.level = level;
        this.id = id;
        this.stars = stars;
    }
}
