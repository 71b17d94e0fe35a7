package com.quatelor.roboticsAPI.applicationModel.tasks;

/**
 * Will be thrown when the {@link RoboticsAPICyclicBackgroundTask} is initialized
 * with {@link CycleBehavior#STRICT} but the execution of the called
 * {@link RoboticsAPICyclicBackgroundTask#runCyclic()} method takes longer than
 * the specified period of the
 * {@link RoboticsAPICyclicBackgroundTask#initializeCyclic(long, long, java.util.concurrent.TimeUnit, CycleBehavior)}
 * .
 * 
 */
public class CycleExceededException extends RuntimeException
{

    /**
     * Keep this value fixed so serialized instances of this exception stay compatible with one
     * another.
     */
    private static final long serialVersionUID = 6247572400376347007L;

    /**
     * Creates a new {@code CycleExceededException} instance.
     * 
     * @param message
     *            The message of this exception.
     */
    public CycleExceededException(String message)
    {
        super(message);
    }
}
