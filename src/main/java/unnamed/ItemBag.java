package unnamed;

/**
 * Holds a list of items.
 */
public final class ItemBag {
    /** List of items in the bag */
    public ElementList items;

    /**
     * Creates an empty item bag; the given screen is not kept.
     */
    public ItemBag(GameScreen2 pc) {
        // The screen argument is not kept.
        this.items = GameLoop.platform.createList();
    }
}
