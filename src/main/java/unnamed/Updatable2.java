package unnamed;

/**
 * Interface for updatable objects in the game.
 */
public interface Updatable2 {
    /**
     * Updates the object state.
     */
    void update();
}
