package com.quatelor.roboticsAPI.commandModel.l3Exception;

/**
 * Exception which indicates that a command was interrupted.
 * 
 */
public class CommandInterruptedException extends CommandException {

    /**
     * This value equals the one in CommandException; serialization tells the two classes apart by
     * class name, not by this number.
     */
    private static final long serialVersionUID = 450613964134428588L;

    /**
     * Creates a new runtime exception with the given message.
     * 
     * @param theMessage
     *            the message to display when invoking the super methods of this
     *            exception.
     */
    public CommandInterruptedException(final String theMessage) {
        super(theMessage);
    }

    /**
     * Creates a new runtime exception with the given cause.
     * 
     * @param theCause
     *            the cause of this exception.
     */
    public CommandInterruptedException(final Throwable theCause) {
        super(theCause);
    }
}
