/*
 * Exception for cancelled command execution; it hands the container and message unchanged to
 * ExecutionException.
 */
package com.quatelor.roboticsAPI.executionModel;

public class CancelledException extends ExecutionException
{
    private static final long serialVersionUID = 6267329238120607930L;

    public CancelledException(ICommandContainer container, String message)
    {
        super(container, message);
    }
}
