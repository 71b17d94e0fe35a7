package com.quatelor.roboticsAPI.commandModel.l3Exception;

/**
 * Base runtime exception of the command state.
 *
 */
public abstract class CommandException extends RuntimeException {

  /**
   * Subclasses chain to either the message or the cause constructor; there is no constructor
   * taking both.
   */
  private static final long serialVersionUID = 450613964134428588L;

  /**
   * Creates a new runtime exception with the given message.
   *
   * @param theMessage
   *          the message to display when invoking the super methods of this exception.
   */
  public CommandException(final String theMessage) {
    super(theMessage);
  }

  /**
   * Creates a new runtime exception with the given cause.
   *
   * @param theCause
   *          the cause of this exception.
   */
  public CommandException(final Throwable theCause) {
    super(theCause);
  }

}
