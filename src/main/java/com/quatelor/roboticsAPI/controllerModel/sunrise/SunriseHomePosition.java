package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.device.IJointDevice;
import com.quatelor.roboticsAPI.deviceModel.IHomePosition;
import com.quatelor.roboticsAPI.deviceModel.IKinematicsCalculator;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.LoadData;

/**
 * The HOME position of a robot: held here, set as joints or as a frame with its redundancy, whose
 * joints the controller computes.
 */
public class SunriseHomePosition implements IHomePosition {

    private final IJointDevice _jointDevice;
    private final IKinematicsCalculator _kinematics;
    /**
     * Volatile, so a home position set on one thread is seen by isInHome on another without
     * locking.
     */
    private volatile JointPosition _homePosition;

    public SunriseHomePosition(final IJointDevice jointDevice, final IKinematicsCalculator kinematics,
            final JointPosition initialHomePosition) {
        _jointDevice = jointDevice;
        _kinematics = kinematics;
        _homePosition = initialHomePosition;
    }

    @Override
    public JointPosition getHomePosition() {
        return _homePosition;
    }

    @Override
    public void setHomePosition(final Frame frame, final LoadData load) {
        // Replaces the home position with the joints the controller computes for the frame and its
        // redundancy.
        _homePosition = _kinematics.getInverseKinematicsFromFrameAndRedundancy(frame, load);
    }

    @Override
    public void setHomePosition(final JointPosition jointPosition) {
        // A position of another length is rejected before it replaces the stored one. For example,
        // 6 joints on a 7-joint device throws.
        if (jointPosition.getJointCount() != _jointDevice.getJointCount()) {
            throw new IllegalArgumentException("The home position needs " + _jointDevice.getJointCount() + " joints.");
        }
        _homePosition = jointPosition;
    }

    /**
     * Compares the current joints with the home position within the tolerance of
     * {@link JointPosition#isNearlyEqual(JointPosition)}.
     */
    @Override
    public boolean isInHome() {
        return _jointDevice.getCurrentJointPosition().isNearlyEqual(_homePosition);
    }
}
