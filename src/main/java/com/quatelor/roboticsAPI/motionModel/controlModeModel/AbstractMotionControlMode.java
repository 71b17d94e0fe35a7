package com.quatelor.roboticsAPI.motionModel.controlModeModel;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.roboticsAPI.deviceModel.Device;

/**
 * Base class of the motion control modes. It holds the optional maximum joint speeds.
 */
public abstract class AbstractMotionControlMode implements IMotionControlMode {
    private double[] _maxJointSpeed;

    /**
     * Only devices are supported; which ones is decided by {@link #isDeviceSupported(Device)}.
     */
    @Override
    public boolean isDeviceSupported(ICapabilityContainer device) {
        // instanceof is false for null, so a null device is never supported.
        return device instanceof Device && isDeviceSupported((Device) device);
    }

    /**
     * @param device
     *            the device that shall execute motions in this mode.
     * @return {@code true} if the device can be commanded in this mode; no device can by default.
     */
    public boolean isDeviceSupported(Device device) {
        return false;
    }

    @Override
    public double[] getMaxJointSpeed() {
        // Returns a copy so callers cannot change the stored speeds; null while none were set.
        return _maxJointSpeed == null ? null : _maxJointSpeed.clone();
    }

    /**
     * Sets the maximum joint speeds. A copy of the given values is stored.
     * 
     * @param maxJointSpeed
     *            the maximum speed of each joint.
     */
    public void setMaxJointSpeed(double... maxJointSpeed) {
        // Calling with no arguments stores an empty array, which is not the same as null.
        _maxJointSpeed = maxJointSpeed.clone();
    }
}
