/*
 * Read-only accessors for safety status: the stop signal, operation mode, external and internal
 * emergency stops, operator safety and enabling device states, plus per-axis and all-axes GMS and
 * position referencing checks, using types nested in SunriseSafetyState.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;

public interface ISafetyState {
    SunriseSafetyState.SafetyStopType getSafetyStopSignal();

    OperationMode getOperationMode();

    SunriseSafetyState.EmergencyStop getEmergencyStopEx();

    SunriseSafetyState.EmergencyStop getEmergencyStopInt();

    SunriseSafetyState.OperatorSafety getOperatorSafetyState();

    SunriseSafetyState.EnablingDeviceState getEnablingDeviceState();

    boolean isAxisGMSReferenced(JointEnum axis);

    boolean areAllAxesGMSReferenced();

    boolean isAxisPositionReferenced(JointEnum axis);

    boolean areAllAxesPositionReferenced();

}
