/*
 * Reports whether one joint's position is referenced, or whether all are.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;

public interface IPositionReferenceState {

    boolean isJointPositionReferenced(JointEnum jointName);

    boolean areAllJointPositionsReferenced();
}
