package com.quatelor.roboticsAPI.executionModel;

/**
 * Thrown when a command could not be started.
 */
public class CommandNotStartedException extends ExecutionException
{
    private static final long serialVersionUID = 1L;

    /**
     * The cause of the failed start is kept for the stack trace.
     */
    public CommandNotStartedException(ICommandContainer container, String message, Throwable cause)
    {
        super(container, message, cause);
    }
}
