/*
 * Answers joint-referencing questions by asking the controller for a fresh referencing state on
 * every call and evaluating it against the configured joint count. Nothing is cached, so each
 * query costs one controller round trip.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRUtilities;

/**
 * SUNRISE implementation for the referencing state of the joints
 */
public class SunrisePositionReferenceState
    implements IPositionReferenceState
{
    private final String _deviceName;
    private final ISSRExecutor _requestService;
    private final int _jointCount;

    public SunrisePositionReferenceState(final String deviceName,
        final int jointCount, final ISSRExecutor requestService)
    {
        _deviceName = deviceName;
        _jointCount = jointCount;
        _requestService = requestService;
    }

    @Override
    public boolean isJointPositionReferenced(final JointEnum joint)
    {
        // Queries the full referencing state and then tests only the requested joint; _jointCount
        // tells the helper how many axes the value covers.
        int referenceState = SSRUtilities
            .queryReferencingStatePositionSensors(_deviceName, _requestService);
        return SSRUtilities.isAxisReferenced(referenceState, _jointCount,
            joint);
    }

    @Override
    public boolean areAllJointPositionsReferenced()
    {
        int referenceState = SSRUtilities
            .queryReferencingStatePositionSensors(_deviceName, _requestService);
        return SSRUtilities.areAllAxesReferenced(referenceState, _jointCount);
    }

}
