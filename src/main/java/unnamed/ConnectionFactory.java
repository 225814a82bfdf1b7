package unnamed;

/**
 * Factory for creating message sink connections.
 */
public interface ConnectionFactory {
    /**
     * Opens a connection to the specified destination.
     */
    MessageSink open(String destination);
}
