package unnamed;

/**
 * Destination that text messages are sent to; sendText reports whether the send went through.
 */
public interface MessageSink {

    /**
     * False means the message did not go through; SendTask then sets failed.
     */
    public boolean sendText(String text);
}
