/*
 * Stand-in for JSR-120 (WMA 1.1) javax.wireless.messaging.TextMessage: a
 * message whose payload is text. Declares only the members the game calls.
 */
package javax.wireless.messaging;

/**
 * A message with a text payload.
 */
public interface TextMessage extends Message {

    /**
     * Returns the payload text.
     *
     * @return the text, or null if none was set
     */
    String getPayloadText();

    /**
     * Sets the payload text.
     *
     * @param data the text, or null
     */
    void setPayloadText(String data);
}
