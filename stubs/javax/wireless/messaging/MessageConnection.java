/*
 * Stand-in for JSR-120 (WMA 1.1) javax.wireless.messaging.MessageConnection:
 * the connection returned by Connector.open("sms://..."). Declares only the
 * members the game calls (close is inherited from the GCF Connection).
 */
package javax.wireless.messaging;

import java.io.IOException;

/**
 * A connection that creates and sends messages.
 */
public interface MessageConnection extends javax.microedition.io.Connection {

    /**
     * Creates a message of the given type, addressed to the connection's
     * address when the connection was opened in client mode.
     *
     * @param type "text" (or "binary" in the real API)
     * @return the new message
     * @throws IllegalArgumentException if the type is not supported
     */
    Message newMessage(String type);

    /**
     * Sends a message.
     *
     * @param msg the message
     * @throws java.io.InterruptedIOException if the connection is closed or the send times out
     * @throws IOException if the message cannot be sent
     * @throws NullPointerException if msg is null
     * @throws IllegalArgumentException if the message is incomplete or not from this connection
     * @throws SecurityException if sending is not permitted
     */
    void send(Message msg) throws IOException;
}
