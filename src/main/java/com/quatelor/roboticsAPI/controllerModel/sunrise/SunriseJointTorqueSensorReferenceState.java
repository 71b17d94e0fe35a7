/*
 * Answers torque sensor referencing questions for one device. Each call sends a fresh GMS
 * referencing query through the SSR executor and decodes the returned state with the device's
 * joint count. Nothing is cached, so every call waits for a synchronous controller round trip.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRUtilities;

/**
 * Provides instance-dependent functionality for Joint Torque Sensor Status-Check.
 * 
 */
public class SunriseJointTorqueSensorReferenceState
    implements IJointTorqueSensorReferenceState {

    private final ISSRExecutor _requestService;
    private final String _deviceName;
    private final int _jointCount;

    public SunriseJointTorqueSensorReferenceState(String deviceName, int deviceJointCount,
        ISSRExecutor requestService) {

        _deviceName = deviceName;
        _jointCount = deviceJointCount;
        _requestService = requestService;
    }

    @Override
    public boolean isJointTorqueSensorReferenced(JointEnum joint) {
        int referenceState = SSRUtilities.queryReferencingStateGmsSensors(_deviceName,
            _requestService);
        // The same integer state is checked for a single joint here and for all _jointCount joints
        // in areAllJointTorqueSensorsReferenced.
        return SSRUtilities.isAxisReferenced(referenceState, _jointCount, joint);
    }

    @Override
    public boolean areAllJointTorqueSensorsReferenced() {
        int referenceState = SSRUtilities.queryReferencingStateGmsSensors(_deviceName,
            _requestService);
        return SSRUtilities.areAllAxesReferenced(referenceState, _jointCount);
    }
}
