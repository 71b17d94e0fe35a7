package com.quatelor.roboticsAPI.motionModel.stopConditions;

import com.quatelor.roboticsAPI.conditionModel.AbstractCondition;

/**
 * Base class of the stop conditions defined by valid ranges of motion values. A stop condition marked as error stops
 * the motion with an error when it fires.
 */
public abstract class MotionStopCondition extends AbstractCondition
{
    /**
     * Null means this is no error stop condition.
     */
    private String _errorMessage;

    /**
     * Marks this as an error stop condition; its description becomes the error message.
     * 
     * @return this instance
     */
    public MotionStopCondition markAsErrorStopCondition()
    {
        // The description is taken now; later changes to toString() do not update the message.
        return markAsErrorStopCondition(toString());
    }

    /**
     * Marks this as an error stop condition.
     * 
     * @param errorMessage
     *            the message of the error raised when the condition fires
     * @return this instance
     */
    public MotionStopCondition markAsErrorStopCondition(final String errorMessage)
    {
        // Passing null leaves or makes the condition a non-error stop condition.
        _errorMessage = errorMessage;
        return this;
    }

    /**
     * @return the error message, or <code>null</code> if this is no error stop condition
     */
    public String getErrorMessage()
    {
        return _errorMessage;
    }

    /**
     * @return <code>null</code>, as the condition is valid on the controller executing the motion
     */
    @Override
    public String getControllerName()
    {
        return null;
    }
}
