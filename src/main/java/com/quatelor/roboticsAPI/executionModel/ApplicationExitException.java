package com.quatelor.roboticsAPI.executionModel;

/**
 * Thrown when the application was asked to terminate while the command was executed.
 */
public class ApplicationExitException extends ExecutionException
{
    private static final long serialVersionUID = 1L;

    /**
     * No cause is kept; the container tells which execution ended.
     */
    public ApplicationExitException(ICommandContainer container, String message)
    {
        super(container, message);
    }
}
