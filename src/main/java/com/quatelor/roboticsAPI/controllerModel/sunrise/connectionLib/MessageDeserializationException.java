package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Exception which is thrown during <em>de-serialization</em> of a {@link Message} instance.
 * 
 * 
 */
public class MessageDeserializationException extends Exception
{

	/**
	 * generated serial Version UID.
	 */
	private static final long serialVersionUID = -3032686069382874097L;

	/**
	 * Transient because Message is not serializable; the message is lost if the exception is
	 * serialized.
	 */
	private final transient Message _receivedMessage;

	/**
	 * Creates a new exception instance.
	 * 
	 * @param message
	 */
	public MessageDeserializationException(final String message)
	{
		super(message);
		_receivedMessage = null;
	}

	/**
	 * Creates a new exception instance
	 * 
	 * @param cause
	 *            the actual error
	 * @param msg
	 *            the partly de-serialized message
	 */
	public MessageDeserializationException(Throwable cause, Message msg)
	{
		// The partial message is rendered into the exception text so it shows in logs even after
		// the field is lost.
		super(msg != null ? "Message decoded so far:\n" + msg : "No message information available", cause);
		_receivedMessage = msg;
	}

	/**
	 * Returns the partly de-serialized {@link Message} from which this Exception was generated.
	 */
	public Message getReceivedMessage()
	{
		return _receivedMessage;
	}
}
