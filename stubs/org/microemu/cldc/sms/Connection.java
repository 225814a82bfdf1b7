/*
 * Stand-in for the "sms://" protocol of JSR-120 (WMA) under MicroEmulator:
 * MicroEmulator's ConnectorImpl opens "sms://..." URLs by instantiating
 * org.microemu.cldc.sms.Connection. The connection it returns stands in for a
 * PAID SMS service that has not been paid: send() fails with an IOException.
 * Only a test may make it deliver, by calling setDelivering(true); delivered
 * payloads are then recorded in the static Vector delivered. Game code must
 * never call these test hooks.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * The "sms" protocol handler.
 */
public class Connection implements ConnectionImplementation {

    /** Whether sends succeed; false (unpaid) unless a test changes it. */
    private static volatile boolean delivering;

    /**
     * Test hook: the payload text of every message delivered while
     * delivering is on, in send order. Tests may read and clear it.
     */
    public static final Vector delivered = new Vector();

    /**
     * Creates the protocol handler (called by MicroEmulator's ConnectorImpl).
     */
    public Connection() {
    }

    /**
     * Test hook: makes send() deliver (true) or fail with IOException (false,
     * the default). Game code must not call it.
     *
     * @param deliver true to deliver messages
     */
    public static void setDelivering(boolean deliver) {
        delivering = deliver;
    }

    /**
     * Opens a message connection for an "sms://" URL.
     *
     * @param name the URL, e.g. "sms://+123"
     * @param mode the access mode (ignored)
     * @param timeouts whether timeouts are wanted (ignored)
     * @return a MessageConnection
     * @throws IOException never in this stand-in
     */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        return new SmsConnection(name);
    }

    /**
     * A client-mode message connection to one address.
     */
    static final class SmsConnection implements MessageConnection {

        /** The URL the connection was opened with. */
        private final String address;

        SmsConnection(String address) {
            this.address = address;
        }

        /**
         * Creates a text message addressed to this connection's URL.
         *
         * @param type must be "text"
         * @return a TextMessage
         * @throws IllegalArgumentException for any other type
         */
        public Message newMessage(String type) {
            // Only "text" is accepted here; WMA also creates "binary" messages.
            if (!"text".equals(type)) {
                throw new IllegalArgumentException("unsupported message type: " + type);
            }
            return new SmsTextMessage(address);
        }

        /**
         * Sends a message: fails with IOException unless a test turned
         * delivering on, in which case the payload is appended to delivered.
         *
         * @param msg the message
         * @throws IOException when not delivering (the service is not paid)
         */
        public void send(Message msg) throws IOException {
            // close() leaves this connection usable here; under the GCF, I/O after close throws
            // IOException.
            if (msg == null) {
                throw new NullPointerException("msg");
            }
            if (!(msg instanceof SmsTextMessage)) {
                throw new IllegalArgumentException("message not created by this connection");
            }
            SmsTextMessage text = (SmsTextMessage) msg;
            if (text.address == null) {
                throw new IllegalArgumentException("message has no address");
            }
            if (!delivering) {
                throw new IOException("SMS not delivered to " + text.address + ": service not paid");
            }
            delivered.addElement(text.getPayloadText());
        }

        /**
         * Does nothing.
         */
        public void close() {
        }
    }

    /**
     * A text message with an address and a payload.
     */
    static final class SmsTextMessage implements TextMessage {

        /** The destination URL. */
        final String address;

        /** The payload, or null. */
        private String text;

        SmsTextMessage(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
