/*
 * Immutable record of a condition that fired, the position information captured with it and the
 * motion it stopped. The constructor sets all three final fields, and plain getters expose them.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.executionModel.IFiredConditionInfo;
import com.quatelor.roboticsAPI.motionModel.IMotion;

public class FiredConditionInfo implements IFiredConditionInfo
{
    private final ICondition _firedCondition;
    private final PositionInformation _positionInformation;
    private final IMotion _stoppedMotion;

    public FiredConditionInfo(ICondition firedCondition, PositionInformation positionInformation,
            IMotion stoppedMotion)
    {
        _firedCondition = firedCondition;
        _positionInformation = positionInformation;
        _stoppedMotion = stoppedMotion;
    }

    @Override
    public ICondition getFiredCondition()
    {
        return _firedCondition;
    }

    public PositionInformation getPositionInfo()
    {
        return _positionInformation;
    }

    public IMotion getStoppedMotion()
    {
        return _stoppedMotion;
    }

    @Override
    public String toString()
    {
        // The position information is left out of this text.
        return "Fired condition: " + _firedCondition + ", _stopped motion: " + _stoppedMotion;
    }
}
