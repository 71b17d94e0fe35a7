package com.quatelor.roboticsAPI.commandModel.l3Exception;

/**
 * Defines a {@link RuntimeException} which indicates a command communication error.
 * 
 */
public class CommandCommunicationException extends CommandException {

    /**
     * Changing this value breaks deserialization of instances serialized with the old value.
     */
    private static final long serialVersionUID = 6350203465567090872L;

    /**
	 * Creates a new runtime exception with the given message.
	 * 
	 * @param theMessage
	 *            the message to display when invoking the super methods of this
	 *            exception.
	 */
	public CommandCommunicationException(String theMessage) {
		super(theMessage);
	}

	/**
	 * Creates a new runtime exception with the given cause.
	 * 
	 * @param theCause
	 *            the cause of this exception.
	 */
	public CommandCommunicationException(Throwable theCause) {
		super(theCause);
	}

}
