/*
 * Gives motions stop conditions, (condition, action) triggers and motion overlays, each stored as
 * a parameter in the motion's parameter set. Each get...Support helper looks up its parameter and,
 * when it is absent, creates and adds an empty one, so the public adders breakWhen, triggerWhen
 * and addMotionOverlay append to a list held in the parameters. The adders reject null, skip
 * entries already present, and return self() so calls can be chained. The has... queries check
 * only whether the parameter exists, not whether its list is empty.
 */
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.util.Pair;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.params.ControlModeParameter;
import com.quatelor.roboticsAPI.params.MotionOverlayParameter;
import com.quatelor.roboticsAPI.params.RobotParameterSet;
import com.quatelor.roboticsAPI.params.StopConditionsParameter;
import com.quatelor.roboticsAPI.params.TriggerParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base class for KROS motions supporting stop conditions, triggers and motion overlays.<br>
 * (intern)
 * 
 * @param T
 *            concrete type
 */
public abstract class KROSMotion<T extends KROSMotion<T>> extends Motion<T> implements IKROSMotion
{

    private static final Class<StopConditionsParameter> STOP_CONDITIONS_PARAM = StopConditionsParameter.class;

    private static final Class<TriggerParameter> TRIGGER_PARAM = TriggerParameter.class;

    private static final Class<MotionOverlayParameter> MOTION_OVERLAY_PARAM = MotionOverlayParameter.class;

    protected KROSMotion()
    {
    }

    /**
     * Creates and adds an empty StopConditionsParameter on first use, so later calls find the same
     * parameter and return its value() list.
     */
    protected List<ICondition> getSCSupport()
    {
        StopConditionsParameter stopParam = getParams().optionalParameter(STOP_CONDITIONS_PARAM);
        if (stopParam == null)
        {
            stopParam = new StopConditionsParameter();
            addParameter(stopParam);
        }
        return stopParam.value();
    }

    protected List<Pair<ICondition, ITriggerAction>> getTriggerSupport()
    {
        TriggerParameter triggerParam = getParams().optionalParameter(TRIGGER_PARAM);
        if (triggerParam == null)
        {
            triggerParam = new TriggerParameter();
            addParameter(triggerParam);
        }
        return triggerParam.value();
    }

    protected List<IMotionOverlay> getMotionOverlaySupport()
    {
        MotionOverlayParameter motionOverlayParam = getParams().optionalParameter(MOTION_OVERLAY_PARAM);
        if (motionOverlayParam == null)
        {
            motionOverlayParam = new MotionOverlayParameter();
            addParameter(motionOverlayParam);
        }
        return motionOverlayParam.value();
    }

    public T breakWhen(ICondition condition)
    {
        if (condition == null)
        {
            throw new IllegalArgumentException("Condition is null");
        }
        // Duplicates are detected by reference identity (==), not equals(), so an equal but
        // distinct condition object is still added.
        for (ICondition cond : getSCSupport())
        {
            // ignore condition if already added
            if (cond == condition)
            {
                return self();
            }
        }
        // Calling getSCSupport again is harmless: the loop's call already created the parameter if
        // needed, so this finds that same parameter instead of adding a second one.
        getSCSupport().add(condition);
        return self();
    }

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
        // A trigger is skipped only when both its condition and its action are the same instances.
        // The same condition with a different action adds a new pair.
        for (Pair<ICondition, ITriggerAction> trigger : getTriggerSupport())
        {
            // ignore condition if already added
            if ((trigger.getA() == condition) && (trigger.getB() == action))
            {
                return self();
            }
        }
        getTriggerSupport().add(new Pair<ICondition, ITriggerAction>(condition, action));
        return self();
    }

    @Override
    public boolean hasConditions()
    {
        return getParams().contains(STOP_CONDITIONS_PARAM);
    }

    @Override
    public boolean hasTrigger()
    {
        return getParams().contains(TRIGGER_PARAM);
    }

    @Override
    public Collection<ICondition> getConditions()
    {
        // The empty default is used when no stop-conditions parameter exists, so reading
        // conditions never creates the parameter and hasConditions stays false. The returned view
        // cannot be modified.
        List<ICondition> motionStopCond =
                getParams().optionalValue(STOP_CONDITIONS_PARAM, new ArrayList<ICondition>());
        return Collections.unmodifiableCollection(motionStopCond);
    }

    @Override
    public T setMode(IMotionControlMode mode)
    {
        addParameter(new ControlModeParameter(mode));
        return self();
    }

    public T addMotionOverlay(IMotionOverlay motionOverlay)
    {
        if (motionOverlay == null)
        {
            throw new IllegalArgumentException("motion overlay parameter is null");
        }
        // As with conditions, overlays are compared by reference, so an equal but separate overlay
        // object is appended.
        for (IMotionOverlay ovl : getMotionOverlaySupport())
        {
            // ignore overlay if already added
            if (ovl == motionOverlay)
            {
                return self();
            }
        }
        getMotionOverlaySupport().add(motionOverlay);
        return self();
    }

    @Override
    public boolean hasMotionOverlay()
    {
        return getParams().contains(MOTION_OVERLAY_PARAM);
    }

    @Override
    public IMotionControlMode getMode()
    {
        // Reads the mode stored by setMode through RobotParameterSet.CONTROL_MODE_PARAM. It
        // returns null when no control mode parameter is present.
        return getParams().optionalValue(RobotParameterSet.CONTROL_MODE_PARAM, null);
    }

    @Override
    public boolean isApplicableFor(IMotionControlMode newMotionControlMode)
    {
        // This base accepts every control mode, including null, without inspecting it.
        return true;
    }

    @Override
    public void acquireResources(Device device)
    {
        if (device == null)
        {
            throw new IllegalArgumentException("device is null");
        }
        // Only a Robot passes these checks; a null or non-Robot device gets an
        // IllegalArgumentException. Nothing else is acquired here.
        if (!(device instanceof Robot))
        {
            throw new IllegalArgumentException("device '" + device + "' is not a robot");
        }

    }
}
