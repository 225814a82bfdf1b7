package unnamed;

/**
 * Holds the stopwatches that the screen pauses and resumes.
 */
public final class ItemBag {
    /** Stopwatches paused and resumed with the screen */
    public ElementList stopwatches;

    /**
     * Creates an empty item bag; the given screen is not kept.
     */
    public ItemBag(GameScreen2 screen) {
        // The screen argument is not kept.
        this.stopwatches = GameLoop.platform.createList();
    }
}
