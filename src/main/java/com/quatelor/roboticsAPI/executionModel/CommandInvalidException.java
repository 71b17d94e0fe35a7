package com.quatelor.roboticsAPI.executionModel;

/**
 * Thrown when the command was invalid or failed on the controller.
 */
public class CommandInvalidException extends ExecutionException
{
    private static final long serialVersionUID = 1L;

    /**
     * No cause is kept, only the message and the container.
     */
    public CommandInvalidException(ICommandContainer container, String message)
    {
        super(container, message);
    }
}
