/*
 * Keeps a Sunrise motion's break conditions, triggers, motion overlays and control mode as
 * parameters in the motion's parameter set. The three list helpers create their parameter the
 * first time they are called and return its list. The public builder methods add to that list and
 * return self() so that calls can be chained. Duplicates are detected by object identity rather
 * than equals. The has... queries only check whether a parameter exists, so they turn true once
 * the matching helper has run.
 */
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.conditionModel.ICallbackAction;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.params.ControlModeParameter;
import com.quatelor.roboticsAPI.params.MotionOverlayParameter;
import com.quatelor.roboticsAPI.params.RobotParameterSet;
import com.quatelor.roboticsAPI.params.StopConditionsParameter;
import com.quatelor.roboticsAPI.params.TriggerParameter;
import com.quatelor.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base class of the Sunrise motions. Break conditions, triggers, motion overlays and the control mode are kept as
 * parameters of the motion.
 * 
 * @param <T>
 *            concrete type
 */
public abstract class AbstractSunriseMotion<T extends AbstractSunriseMotion<T>> extends Motion<T> implements
        ISunriseMotionExtended
{
    protected AbstractSunriseMotion()
    {
    }

    /**
     * Returns the live list of break conditions; the parameter holding it is added on first access.
     */
    protected List<ICondition> getSCSupport()
    {
        // optionalParameter yields null when the parameter is absent; adding the new parameter
        // here means later calls find this same instance, so additions made through the returned
        // list stay with the motion.
        StopConditionsParameter param = getParams().optionalParameter(StopConditionsParameter.class);
        if (param == null)
        {
            param = new StopConditionsParameter();
            addParameter(param);
        }
        return param.value();
    }

    /**
     * Returns the live list of triggers; the parameter holding it is added on first access.
     */
    protected List<Pair<ICondition, ITriggerAction>> getTriggerSupport()
    {
        TriggerParameter param = getParams().optionalParameter(TriggerParameter.class);
        if (param == null)
        {
            param = new TriggerParameter();
            addParameter(param);
        }
        return param.value();
    }

    /**
     * Returns the live list of motion overlays; the parameter holding it is added on first access.
     */
    protected List<IMotionOverlay> getMotionOverlaySupport()
    {
        MotionOverlayParameter param = getParams().optionalParameter(MotionOverlayParameter.class);
        if (param == null)
        {
            param = new MotionOverlayParameter();
            addParameter(param);
        }
        return param.value();
    }

    @Override
    public T breakWhen(ICondition condition)
    {
        if (condition == null)
        {
            throw new IllegalArgumentException("Condition is null");
        }
        // Two distinct but equal conditions are both kept, because containsSame compares
        // references.
        if (!containsSame(getSCSupport(), condition))
        {
            getSCSupport().add(condition);
        }
        return self();
    }

    @Override
    public T triggerWhen(ICondition condition, ITriggerAction action)
    {
        if (condition == null)
        {
            throw new IllegalArgumentException("Condition is null");
        }
        if (action == null)
        {
            throw new IllegalArgumentException("Action is null");
        }
        // A trigger is skipped only when both its condition and its action are the same objects as
        // an existing pair; the same condition with a different action adds a second trigger.
        for (Pair<ICondition, ITriggerAction> trigger : getTriggerSupport())
        {
            if ((trigger.getA() == condition) && (trigger.getB() == action))
            {
                return self();
            }
        }
        getTriggerSupport().add(new Pair<ICondition, ITriggerAction>(condition, action));
        return self();
    }

    @Override
    public T callbackWhen(ICondition condition, ICallbackAction callbackAction)
    {
        // Callbacks are stored in the trigger list and follow its duplicate rule.
        return triggerWhen(condition, callbackAction);
    }

    @Override
    public T addMotionOverlay(IMotionOverlay motionOverlay)
    {
        if (motionOverlay == null)
        {
            throw new IllegalArgumentException("motion overlay parameter is null");
        }
        if (!containsSame(getMotionOverlaySupport(), motionOverlay))
        {
            getMotionOverlaySupport().add(motionOverlay);
        }
        return self();
    }

    /**
     * Uses == rather than equals, so any equals override of the elements has no effect here.
     */
    private static boolean containsSame(List<?> list, Object element)
    {
        for (Object o : list)
        {
            if (o == element)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public T setMode(IMotionControlMode mode)
    {
        // Unlike the other builder methods, the mode is not null-checked here; getMode reads it
        // back through CONTROL_MODE_PARAM.
        addParameter(new ControlModeParameter(mode));
        return self();
    }

    @Override
    public IMotionControlMode getMode()
    {
        // Yields null when setMode was never called.
        return getParams().optionalValue(RobotParameterSet.CONTROL_MODE_PARAM, null);
    }

    @Override
    public boolean isApplicableFor(IMotionControlMode controlMode)
    {
        return true;
    }

    @Override
    public Collection<ICondition> getConditions()
    {
        // When no break condition was ever added, a fresh empty list is wrapped, so callers get an
        // empty read-only view instead of null; new conditions go through breakWhen.
        return Collections.unmodifiableCollection(getParams().optionalValue(StopConditionsParameter.class,
                new ArrayList<ICondition>()));
    }

    @Override
    public boolean hasConditions()
    {
        // True as soon as the stop-conditions parameter exists, whatever its list holds.
        return getParams().contains(StopConditionsParameter.class);
    }

    @Override
    public boolean hasTrigger()
    {
        return getParams().contains(TriggerParameter.class);
    }

    @Override
    public boolean hasMotionOverlay()
    {
        return getParams().contains(MotionOverlayParameter.class);
    }
}
