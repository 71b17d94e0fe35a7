package com.quatelor.roboticsAPI.executionModel;

/**
 * The states of a command container. A container only moves forward through them; every state from
 * {@link #FINISHED} on is a finished state, and the ones after {@link #CANCELED} are errors.
 */
public enum ExecutionState
{
    /**
     * The order matters because getId, isFinished and isError use the ordinals. A new state must
     * be placed by its meaning. CANCELED is finished but not an error.
     */
    CREATED, QUEUED, EXECUTING, FINISHED, CANCELED, EXTERNAL_STOP, APPLICATION_EXIT, INVALID;

    /**
     * Returns the position of this state in the execution order.
     */
    public int getId()
    {
        return ordinal();
    }

    public boolean isFinished()
    {
        return compareTo(FINISHED) >= 0;
    }

    public boolean isError()
    {
        return compareTo(CANCELED) > 0;
    }
}
