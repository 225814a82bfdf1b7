package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;

/**
 * Factory for creating SmsSender instances.
 */
public final class SmsFactory implements ConnectionFactory {

    /**
     * Opens an SMS connection to the specified phone number.
     * The number can optionally include the sms:// prefix.
     */
    public final MessageSink open(String phoneNumber) {
        if (phoneNumber.startsWith("sms://")) {
            return openConnection(phoneNumber);
        }
        StringBuffer sb = new StringBuffer("sms://");
        sb.append(phoneNumber);
        return openConnection(sb.toString());
    }

    /**
     * Opens a message connection and wraps it in an SmsSender.
     * Returns null if the connection cannot be established.
     */
    private static SmsSender openConnection(String connectionUrl) {
        // Callers must handle null: a refused permission or I/O failure is swallowed.
        try {
            MessageConnection conn = (MessageConnection) Connector.open(connectionUrl);
            return new SmsSender(conn);
        } catch (IOException e) {
        } catch (SecurityException e) {
        }
        return null;
    }
}
