package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;

/**
 * Computes the alpha angle of the arm at a joint position.
 */
public class GetAlphaAngleRequest extends AbstractDeviceRequest<Double>
{
    private final JointPosition _joints;

    public GetAlphaAngleRequest(final Device device, final JointPosition joints)
    {
        super(device);
        // The joint position is not checked and may be null; only the device is checked by the
        // superclass.
        _joints = joints;
    }

    public JointPosition getJoints()
    {
        return _joints;
    }
}
