package unnamed;

/**
 * Interface for objects that can be stopped and started.
 */
public interface Lifecycle {

    /**
     * Stops the object.
     */
    void stop();

    /**
     * Starts the object.
     */
    void start();
}
