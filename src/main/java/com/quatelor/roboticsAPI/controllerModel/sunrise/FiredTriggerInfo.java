/*
 * Holds the data captured when a trigger fires: the condition, its motion container, the
 * missed-event count, the firing time and the position. All fields are final and set once in the
 * constructor. The getters return them unchanged, except the time, which is copied on the way in
 * and on the way out.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.executionModel.IFiredTriggerInfo;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;

import java.util.Date;

/**
 * Represents the information available when a trigger fires.
 * 
 * @see ICondition
 * 
 */
public class FiredTriggerInfo implements IFiredTriggerInfo {
    private final ICondition _firedCondition;
    private final IMotionContainer _motionContainer;
    /**
     * Stored as given; no range check is made here.
     */
    private final int _missedEvents;
    private final Date _triggerTime;
    private final PositionInformation _positionInformation;

    /**
     * Creates a new instance of {@link FiredTriggerInfo}.
     * 
     * @param firedCondition
     * @param motionContainer
     * @param missedEvents
     * @param triggerTime
     * @param positionInformation
     */
    public FiredTriggerInfo(ICondition firedCondition, IMotionContainer motionContainer, int missedEvents, Date triggerTime,
            PositionInformation positionInformation) {
        _firedCondition = firedCondition;
        _motionContainer = motionContainer;
        _missedEvents = missedEvents;
        // Copies the Date so that later changes to the caller's object cannot alter the stored
        // time; a null triggerTime throws a NullPointerException at this point.
        _triggerTime = new Date(triggerTime.getTime());
        _positionInformation = positionInformation;
    }

    @Override
    public ICondition getFiredCondition() {
        return _firedCondition;
    }

    @Override
    public int getMissedEvents() {
        return _missedEvents;
    }

    @Override
    public Date getTriggerTime() {
        // Returns a new copy on every call, so callers cannot change the stored time through the
        // returned object.
        return new Date(_triggerTime.getTime());
    }

    @Override
    public IMotionContainer getMotionContainer() {
        return _motionContainer;
    }

    @Override
    public PositionInformation getPositionInformation() {
        return _positionInformation;
    }
}
