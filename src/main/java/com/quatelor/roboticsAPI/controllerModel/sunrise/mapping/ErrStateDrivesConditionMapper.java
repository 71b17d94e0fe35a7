/*
 * Renders an ErrStateDrivesCondition as checks of a robot observer's drive error-state port
 * against each requested value, joined with ||. The robot comes from the condition, or else from
 * the token's current device. The observer is the token's unique instance for that robot in the
 * current SPR. For event conditions, the same string is returned and the SPR also gets a
 * ConditionEvaluatorModule, created if absent, with an inport wired to the observer's port. Use as
 * a trigger is rejected.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.ErrStateDrivesCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ConditionEvaluatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class ErrStateDrivesConditionMapper extends AbstractConditionMapper
{
    /**
     * Only ErrStateDrivesCondition is routed to this mapper.
     */
    private static final Collection<Class<?>> MAPPING_TYPES = Collections.unmodifiableCollection(Arrays
            .asList(new Class<?>[] { ErrStateDrivesCondition.class }));

    @Override
    public String mapToSunriseConditionString(SunriseMappingToken info, ICondition condition)
    {
        // Any other condition class raises IllegalStateException instead of returning a string.
        String retValue = "";
        if (condition instanceof ErrStateDrivesCondition)
        {
            retValue = getConditionString((ErrStateDrivesCondition) condition, info);
        }
        else
        {
            throw new IllegalStateException(String.format("Class '%s' not supported by this mapper",
                    condition.getClass()));
        }
        return retValue;
    }

    @Override
    public String mapTriggerCondition(ICondition condition, SunriseMappingToken info)
    {
        // Always throws, so this condition used as a trigger fails at mapping time.
        throw new UnsupportedOperationException(
                "The following condition can not be used as a TriggerCondition: " + condition);
    }

    @Override
    public String mapEventCondition(ICondition condition, SunriseMappingToken info)
    {
        // A condition of another class yields an empty string and leaves the SPR unchanged.
        String retValue = "";
        if (condition instanceof ErrStateDrivesCondition)
        {
            retValue = errStateDrivesConditionHelper((ErrStateDrivesCondition) condition, info);
        }
        return retValue;
    }

    @Override
    public Collection<Class<?>> getMappingTypes()
    {
        return MAPPING_TYPES;
    }

    /**
     * Example: two demands with values v1 and v2 on port P give "(int(P) == v1 || int(P) == v2)".
     * The loop appends " || " after every term, and the delete removes the trailing one.
     */
    private String getConditionString(ErrStateDrivesCondition cond, SunriseMappingToken info)
    {
        SPR spr = info.getCurrentSPR();
        IResource robot = tryToGetRobotResource(cond, info);
        RobotObserver observer = info.getUniqueRobotObserverInstance(robot, spr);
        String fullPortName = observer.getErrStateDrives().getFullName();

        StringBuilder sb = new StringBuilder();
        sb.append("(");

        for (ErrStateDrivesCondition.ErrStateDrives demand : cond.getStopRequestsFromDrives())
        {
            sb.append("int(").append(fullPortName).append(")").append(" == ").append(demand.sunriseValue())
            .append(" || ");
        }
        // delete last ||
        sb.delete(sb.lastIndexOf(" || "), sb.length());
        sb.append(")");

        return sb.toString();
    }

    /**
     * Feeds the port named in the expression into the evaluator module through an inport and an
     * assignment, then returns the same string as the stop-condition path.
     */
    private String errStateDrivesConditionHelper(ErrStateDrivesCondition condition, SunriseMappingToken info)

    {
        String conditionString = getConditionString(condition, info);

        SPR spr = info.getCurrentSPR();
        ConditionEvaluatorModule conditionObserverModule = spr.getModule(ConditionEvaluatorModule.class);
        conditionObserverModule = createObsAndEnableParameter(conditionObserverModule, spr);

        IResource robot = tryToGetRobotResource(condition, info);
        RobotObserver observer = info.getUniqueRobotObserverInstance(robot, spr);
        String fullPortName = observer.getErrStateDrives().getFullName();
        // The inport is named after the observer port's full name, and the assignment connects it
        // to that same port's outport on the observer.
        InPort inPort = conditionObserverModule.addInPort(fullPortName);
        String observerStopRequestOutport = observer.getErrStateDrives().getName();
        spr.addAssignment(conditionObserverModule, inPort.getName(), observer,
                observerStopRequestOutport);

        return conditionString;
    }

    /**
     * Prefers the device set on the condition and falls back to the token's current device; throws
     * IllegalArgumentException if neither is set.
     */
    private IResource tryToGetRobotResource(ErrStateDrivesCondition condition, SunriseMappingToken info)
    {
        IResource robot = condition.getDevice();
        if (robot == null)
        {
            robot = info.getCurrentDevice();
            if (robot == null)
            {
                throw new IllegalArgumentException("Robot is null");
            }
        }
        return robot;
    }

    /**
     * Returns the given module; when it is null, creates one, adds it to the SPR and returns that.
     */
    private ConditionEvaluatorModule createObsAndEnableParameter(ConditionEvaluatorModule conditionObserverModule,
            SPR spr)
    {
        if (conditionObserverModule == null)
        {
            ConditionEvaluatorModule conditionObserverModuleNew = new ConditionEvaluatorModule();
            spr.addModule(conditionObserverModuleNew);
            return conditionObserverModuleNew;
        }
        return conditionObserverModule;
    }
}
