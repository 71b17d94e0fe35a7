/*
 * Maps a SunriseConditionCommand by adding its event SPR to the token as a primitive. It then runs
 * each observer's condition through the mapper table with the EVENT_CONDITION tag and that
 * observer under the ConditionEvaluator tag.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.SunriseConditionCommand;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.SunriseConditionObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConditionCommandMapper extends CommandMapper
{
    @Override
    protected void map(SunriseMappingToken info)
    {
        SunriseConditionCommand sunriseConditionCmd = (SunriseConditionCommand) info.getObjectToMap();

        info.addSprAsPrimitive(sunriseConditionCmd.getEventSPR());
        mapEvent(info, sunriseConditionCmd.getConditionObserverList());
    }

    protected void mapEvent(SunriseMappingToken info, List<SunriseConditionObserver> conditionObserverList)
    {
        // The tags are set again for each observer, so each condition's mapper sees its own
        // evaluator. The object to map is left as the last condition.
        for (SunriseConditionObserver condObs : conditionObserverList)
        {
            info.setObjectToMap(condObs.getCondition());
            info.setTag("ConditionType", ConditionTypes.EVENT_CONDITION);
            info.setTag("ConditionEvaluator", condObs);
            getMapperTable().startMapping(info);
        }
    }

    @Override
    public Collection<Class<?>> getMappingTypes()
    {
        Collection<Class<?>> c = new ArrayList<Class<?>>();
        c.add(SunriseConditionCommand.class);
        return c;
    }

}
