package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.device.JointLimits;
import com.quatelor.roboticsAPI.deviceModel.Device;

/**
 * Reads the joint limits of a device.
 */
public class GetJointLimitRequest extends AbstractDeviceRequest<JointLimits>
{
    /**
     * Takes any Device, not only a Robot, and getDevice is not narrowed.
     */
    public GetJointLimitRequest(final Device device)
    {
        super(device);
    }
}
