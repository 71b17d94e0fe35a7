package com.quatelor.roboticsAPI.executionModel;

/**
 * Thrown when the execution of a command fails; carries the container it refers to.
 */
public class ExecutionException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * This field is transient, so serialization drops the container and getContainer returns null
     * after deserialization.
     */
    private final transient ICommandContainer _container;

    public ExecutionException(ICommandContainer container, String message)
    {
        // The cause is null for exceptions made through this constructor.
        this(container, message, null);
    }

    public ExecutionException(ICommandContainer container, String message, Throwable cause)
    {
        super(message, cause);
        _container = container;
    }

    public ICommandContainer getContainer()
    {
        return _container;
    }
}
