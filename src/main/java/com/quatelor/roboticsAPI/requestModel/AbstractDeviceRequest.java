package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.deviceModel.Device;

/**
 * Base class of the requests concerning one device.
 * 
 * @param <T>
 *        type of the answer
 */
public abstract class AbstractDeviceRequest<T> extends AbstractRequest<T>
{
    private final Device _device;

    /**
     * @param device
     *        the device the request concerns
     */
    protected AbstractDeviceRequest(final Device device)
    {
        // Rejecting null here means getDevice never returns null, so subclasses can use it without
        // checking.
        if (device == null)
        {
            throw new IllegalArgumentException("device is null");
        }
        _device = device;
    }

    /**
     * @return the device the request concerns
     */
    public Device getDevice()
    {
        return _device;
    }
}
