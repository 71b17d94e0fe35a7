/*
 * Holds one stop condition as an expression string together with its flags: whether it has fired,
 * whether it is an error stop with an optional message, and whether it is a stop-1 condition. An
 * ICondition from application code can be attached beside the expression. setFired and resetFired
 * toggle the fired flag, which toString reports.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.conditionModel.ICondition;

public class SunriseStopCondition
{
    private boolean    _hasFired      = false;
    private boolean    _isErrorStopCondition = false;
    private boolean    _isStop1StopCondition = false;
    private String     _errorMessage;
    // condition: expression as a string
    private String     _condition;

    // The stop condition implemented by the application in the Java code.
    private ICondition _userDefinedStopCondition = null;

    /**
     * Leaves the expression null until setConditionExpression is called; that setter, unlike the
     * other constructor, also accepts null.
     */
    public SunriseStopCondition()
    {
    }

    public SunriseStopCondition(String condition)
    {
        if (condition == null)
        {
            throw new IllegalArgumentException("condition is null");
        }

        _condition = condition;
    }


    public boolean isErrorStopCondition()
    {
        return _isErrorStopCondition;
    }

    public void markAsErrorStopCondition()
    {
        markAsErrorStopCondition(null);
    }
    
    public void markAsStop1StopCondition()
    {
        _isStop1StopCondition = true;
    }
    
    public boolean isStop1StopCondition()
    {
        return _isStop1StopCondition;
    }

    public String getErrorMessage()
    {
        return _errorMessage;
    }

    /**
     * Sets the error flag and overwrites any earlier message, so the no-argument overload leaves
     * the message null. No method here clears the flag again.
     */
    public void markAsErrorStopCondition(String errorMessage)
    {
        _isErrorStopCondition = true;
        _errorMessage = errorMessage;
    }

    public String getCondition()
    {
        return _condition;
    }

    public void setConditionExpression(String condition)
    {
        _condition = condition;
    }

    @Override
    public String toString()
    {
        // For example, expression a>b after setFired prints a>b (fired), while a null expression
        // prints null.
        return _condition + (_hasFired ? " (fired)" : "");
    }

    public void setFired()
    {
        _hasFired = true;
    }

    public void resetFired()
    {
        _hasFired = false;
    }

    public boolean hasFired()
    {
        return _hasFired;
    }

    public void setUserDefinedStopCondition(ICondition condition)
    {
        _userDefinedStopCondition = condition;
    }

    public ICondition getUserDefinedStopCondition()
    {
        return _userDefinedStopCondition;
    }
}
