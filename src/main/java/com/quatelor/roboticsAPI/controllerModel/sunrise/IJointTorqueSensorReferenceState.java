/*
 * Reports whether one given joint's torque sensor is referenced, or whether all are.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;

public interface IJointTorqueSensorReferenceState {

    boolean isJointTorqueSensorReferenced(JointEnum jointName);

    boolean areAllJointTorqueSensorsReferenced();
}
