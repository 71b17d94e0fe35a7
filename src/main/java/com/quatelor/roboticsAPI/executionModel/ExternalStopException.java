package com.quatelor.roboticsAPI.executionModel;

/**
 * Thrown when the command was stopped from outside the application.
 */
public class ExternalStopException extends ExecutionException
{
    private static final long serialVersionUID = 1L;

    public ExternalStopException(ICommandContainer container, String message)
    {
        super(container, message);
    }
}
