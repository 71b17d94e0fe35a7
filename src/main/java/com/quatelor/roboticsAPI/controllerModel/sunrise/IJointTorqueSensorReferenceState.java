package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.device.common.JointEnum;

/**
 * Reference state of the joint torque sensors, per joint or for all joints.
 */
public interface IJointTorqueSensorReferenceState {

    boolean isJointTorqueSensorReferenced(JointEnum jointName);

    boolean areAllJointTorqueSensorsReferenced();
}
