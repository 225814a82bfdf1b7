/*
 * Stand-in for JSR-120 (WMA 1.1) javax.wireless.messaging.Message: the base
 * interface of messages. The game calls none of its members, so it declares
 * none.
 */
package javax.wireless.messaging;

/**
 * A message sent or received through a MessageConnection.
 */
public interface Message {
}
