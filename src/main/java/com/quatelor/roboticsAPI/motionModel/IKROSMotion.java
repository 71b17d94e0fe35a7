package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

import java.util.Collection;

/**
 * Defines the interface for a KROS motion which is an {@link IMotion} together
 * with an {@link IMotionControlMode}.
 *
 *
 */
public interface IKROSMotion extends IMotion
{
    /**
     * Tells if this motion can be processed in the given {@link IMotionControlMode}
     *
     * @param controlMode
     *            the {@link IMotionControlMode} to be checked
     * @return {@code true} if the motion can be run within the given control
     *         mode
     */
    boolean isApplicableFor(final IMotionControlMode controlMode);

    /**
     * @return the {@link IMotionControlMode} which is part of the KROS motion
     */
    IMotionControlMode getMode();

    /**
     * @return returns the conditions if and only if {@link #hasConditions()} is
     *         true. Otherwise null is returned.
     */
    Collection<ICondition> getConditions();

    /**
     * Tells if the {@link IKROSMotion} follows a break condition.
     *
     * @return {@code true} if there is a break condition added to the motion
     */
    boolean hasConditions();

    /**
     * Tells if the {@link IKROSMotion} has a trigger.
     *
     * @return {@code true} if the motion is triggering other motions
     */
    boolean hasTrigger();

    /**
     * Tells if the {@link IKROSMotion} has a motion overlay.
     *
     * @return {@code true} if the motion has a motion overlay
     */
    boolean hasMotionOverlay();

}
