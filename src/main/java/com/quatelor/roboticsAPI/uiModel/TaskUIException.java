/*
 * Unchecked exception for task UI failures. Its four constructors pass the message and cause
 * straight to RuntimeException, so callers need not declare or catch it.
 */
package com.quatelor.roboticsAPI.uiModel;

/**
 * 
 * Exception specific for task UI issues.
 * 
 */
public class TaskUIException extends RuntimeException
{
    /**
     * A fixed id keeps serialized instances readable by this class even after unrelated changes.
     */
    private static final long serialVersionUID = -582230860838392275L;

    public TaskUIException()
    {
        super();
    }

    public TaskUIException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TaskUIException(String message)
    {
        super(message);
    }

    public TaskUIException(Throwable cause)
    {
        super(cause);
    }
}
