package com.quatelor.roboticsAPI.motionModel.controlModeModel;

import com.quatelor.capabilities.ICapabilityContainer;

/**
 * A control mode in which a robot executes motions.
 */
public interface IMotionControlMode {
    /**
     * @param device
     *            the device that shall execute motions in this mode.
     * @return {@code true} if the device can be commanded in this mode.
     */
    boolean isDeviceSupported(ICapabilityContainer device);

    /**
     * @param oldMode
     *            the mode of the previous motion, {@code null} if there is none.
     * @return {@code true} if switching from the old mode requires starting from the measured instead of the
     *         commanded values.
     */
    boolean needsMeasuredValues(IMotionControlMode oldMode);

    /**
     * @return {@code true} if this mode intends no deviation between commanded and measured values.
     */
    boolean noCommandedMeasuredDevianceIntended();

    /**
     * @return {@code true} if motions in this mode can be recovered after an interruption.
     */
    boolean isRecoverable();

    /**
     * @return the maximum joint speeds, one per joint, or {@code null} if none are set.
     */
    double[] getMaxJointSpeed();
}
