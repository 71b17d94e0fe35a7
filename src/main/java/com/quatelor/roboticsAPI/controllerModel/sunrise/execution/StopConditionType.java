package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

/**
 * Type of stop condition. Meaningful if a stop condition has triggered stopping/canceling the command execution.
 */
public final class StopConditionType
{
    /**
     * Negative ids are reserved markers that isValid reports as invalid; ids from 0 upward are
     * valid stop conditions.
     */
    public static final StopConditionType STOPCONDITIONID_NONE = new StopConditionType(-1);

    // Internal use for the cancel action
    public static final StopConditionType STOPCONDITIONID_CANCEL = new StopConditionType(-2);

    // Internal use for the emergency break behavior
    public static final StopConditionType STOPCONDITIONID_EMERGENCYBREAK = new StopConditionType(-3);

    // Internal use for stopping the whole stack
    public static final StopConditionType STOPCONDITIONID_STACK_STOP = new StopConditionType(-4);

    // Internal use for canceling the whole stack
    public static final StopConditionType STOPCONDITIONID_STACK_CANCEL = new StopConditionType(-5);

    private int _id;

    private StopConditionType(int stopconditionID)
    {
        _id = stopconditionID;
    }

    public int getId()
    {
        return _id;
    }

    /**
     * True only for ids from 0 upward, so all the predefined constants are invalid.
     */
    public boolean isValid()
    {
        if (_id >= 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + _id;
        return result;
    }

    /**
     * Equality depends only on the id, so instances from fromId compare equal to the constants
     * with the same id.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof StopConditionType))
        {
            return false;
        }
        StopConditionType other = (StopConditionType) obj;
        if (this._id != other._id)
        {
            return false;
        }
        return true;
    }

    /**
     * Always creates a new instance; compare results with equals rather than ==.
     */
    public static StopConditionType fromId(int stopConditionIndex)
    {
        return new StopConditionType(stopConditionIndex);
    }

    @Override
    public String toString()
    {
        return "StopConditionType ID: " + this._id;
    }
}
