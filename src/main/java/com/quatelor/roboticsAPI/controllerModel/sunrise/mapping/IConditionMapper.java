package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.conditionModel.ICondition;

/**
 * This interface is used to map the different types of {@link ICondition} conditions in the "RoboticsAPI"
 * to equivalent mappings in the "SunriseController".
 */
interface IConditionMapper
{
    /**
     * Maps the given {@link ICondition} into a string used in the PathData file
     * (e.g. for BasicInGuardMotions).
     * 
     * @param info
     *            contains necessary intermediate mapping information
     * @param condition
     *            to map
     */
    String mapToSunriseConditionString(SunriseMappingToken info, ICondition condition);

    /**
     * Maps the given {@link ICondition} into a string used for the MotionTriggers.
     * 
     * @param info
     *            contains necessary intermediate mapping information
     * @param condition
     *            to map
     */
    String mapTriggerCondition(ICondition condition, SunriseMappingToken info);

    /**
     * Maps the given condition into a string used for events. Implementations may reuse the
     * trigger mapping.
     */
    String mapEventCondition(ICondition condition, SunriseMappingToken info);
}
