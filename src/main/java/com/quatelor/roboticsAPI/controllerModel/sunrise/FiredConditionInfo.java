/*
 * Holds three values fixed at construction and returns them through IFiredConditionInfo getters:
 * the condition that fired, the position information, and the motion it stopped.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.executionModel.IFiredConditionInfo;
import com.quatelor.roboticsAPI.motionModel.IMotion;

/**
 * All fields are final and set only in the constructor; null arguments are stored as given.
 */
public class FiredConditionInfo implements IFiredConditionInfo {

    private final ICondition _firedCondition;
    private final PositionInformation _positionInformation;
    private final IMotion _stoppedMotion;

    public FiredConditionInfo(ICondition firedCondition, PositionInformation positionInformation,
            IMotion stoppedMotion) {
        super();
        _firedCondition = firedCondition;
        _positionInformation = positionInformation;
        _stoppedMotion = stoppedMotion;
    }

    @Override
    public ICondition getFiredCondition() {
        return _firedCondition;
    }

    @Override
    public PositionInformation getPositionInfo() {
        return _positionInformation;
    }

    @Override
    public IMotion getStoppedMotion() {
        return _stoppedMotion;
    }

    @Override
    public String toString() {
        // Leaves out the position information; only the condition and the stopped motion are
        // printed.
        return "Fired condition: " + _firedCondition + ", _stopped motion: " + _stoppedMotion;
    }
}
