package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.deviceModel.Device;

/**
 * Reads a boolean value of a device's data source.
 */
public class GetBooleanDeviceObserverRequest extends AbstractDeviceRequest<Boolean>
{
    /**
     * An empty observer name addresses the device itself rather than one of its observers; both
     * names are stored as given.
     */
    private final String _observerName;
    private final String _dfeName;

    /**
     * @param device
     *        the device
     * @param observerName
     *        name of the observer, empty for the device itself
     * @param dfeName
     *        name of the value
     */
    public GetBooleanDeviceObserverRequest(final Device device, final String observerName, final String dfeName)
    {
        super(device);
        _observerName = observerName;
        _dfeName = dfeName;
    }

    public String getObserverName()
    {
        return _observerName;
    }

    public String getDFEName()
    {
        return _dfeName;
    }
}
