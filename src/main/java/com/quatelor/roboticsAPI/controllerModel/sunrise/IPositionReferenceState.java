package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.device.common.JointEnum;

/**
 * Position reference state, per joint or for all joints together.
 */
public interface IPositionReferenceState {

    boolean isJointPositionReferenced(JointEnum jointName);

    boolean areAllJointPositionsReferenced();
}
