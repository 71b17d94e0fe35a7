/*
 * Holds only the device; the handler stores the answer as an ISafetyState, and no further
 * parameters are needed.
 */
package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.controllerModel.sunrise.ISafetyState;
import com.quatelor.roboticsAPI.deviceModel.Device;

/**
 * Reads the safety signals of a device.
 */
public class GetSafetySignalsRequest extends AbstractDeviceRequest<ISafetyState>
{
    public GetSafetySignalsRequest(final Device device)
    {
        super(device);
    }
}
