package com.quatelor.roboticsAPI.executionModel;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;

import java.util.Date;

/**
 * This interface provides information about a {@link Trigger} that has fired. An IFiredTriggerInfo provides the current
 * motion, the fired BreakCondition and the current position.
 * 
 * @see ICondition
 */
public interface IFiredTriggerInfo
{
    /**
     * The trigger time in milliseconds since 1st January 1970
     * 
     * @return time
     */
    Date getTriggerTime();

    /**
     * The amount of missed events, i.e. the fire methode of a condition has been called. getMissedEvents() === 0 when
     * the fire method of the trigger condition is called the first time.
     * 
     * @return missedEvents
     */
    int getMissedEvents();

    /**
     * The motion container which was active when the trigger fired. Can be <code>null</code> when the listener has no
     * motion container.
     * 
     * @return motion container
     */
    IMotionContainer getMotionContainer();

    /**
     * Returns the {@link ICondition} linked to this Trigger.
     * 
     * @return {@link ICondition}
     */
    ICondition getFiredCondition();

    /**
     * Returns the current PostionInformation
     * 
     * @see PositionInformation
     * @return
     */
    PositionInformation getPositionInformation();
}
