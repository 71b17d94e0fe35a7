package com.quatelor.roboticsAPI.applicationModel.tasks;

/**
 * Wraps whatever the cyclic runnable threw, so callers of run() always get an unchecked exception
 * whose cause is the original failure.
 */
public class CyclicTaskException extends RuntimeException
{

    /** the serial version UID */
    private static final long serialVersionUID = -5623344916978319022L;

    /**
     * Constructor
     *
     * @param cause The cause of this exception.
     */
    public CyclicTaskException(Throwable cause)
    {
        super(cause);
    }
}
