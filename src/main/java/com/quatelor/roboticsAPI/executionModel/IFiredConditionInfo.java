package com.quatelor.roboticsAPI.executionModel;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.motionModel.IMotion;

/**
 * IFiredBreakConditionInfo provides information about a break condition that has fired. IFiredBreakConditionInfo
 * provides the current motion, the fired BreakCondition and the current position.
 * 
 * @see ICondition
 */
public interface IFiredConditionInfo
{
    /**
     * Returns the firedCondition
     * 
     * @see ICondition
     */
    ICondition getFiredCondition();

    /**
     * Returns the current PositionInformation
     * 
     * @see PositionInformation
     */
    PositionInformation getPositionInfo();

    /**
     * Returns the current motion
     * 
     * @see Motion
     */
    IMotion getStoppedMotion();
}
