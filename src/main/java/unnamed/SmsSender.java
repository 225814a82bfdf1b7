/*
 * Sends text messages over the MessageConnection passed in. One TextMessage is created at
 * construction and reused for every send.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements MessageSink
{
	private MessageConnection connection;
	private TextMessage message;

	public SmsSender(MessageConnection connection)
	{
		this.connection = connection;
		this.message = (TextMessage)connection.newMessage("text");
	}

	/**
	 * Overwrites the shared message's payload, then sends it. Returns true on success and false on
	 * interrupted I/O, other I/O errors or a security denial; other exceptions propagate.
	 */
	public final boolean sendText(String text)
	{
		this.message.setPayloadText(text);
		
		try
		{
			this.connection.send(this.message);
			return true;
		} 
		catch (InterruptedIOException e) 
		{
			return false;
		} 
		catch (IOException e)
		{
			return false;
		} 
		catch (SecurityException e)
		{
			return false;
		}
	}
}
