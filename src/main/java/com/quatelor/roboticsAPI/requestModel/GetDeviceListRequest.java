package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.roboticsAPI.deviceModel.Device;

/**
 * Creates the devices configured on the controller.
 */
public class GetDeviceListRequest extends AbstractRequest<Iterable<Device>>
{
    /**
     * Stays null until the two-argument setResult is called; the single-argument setResult leaves
     * it unset.
     */
    private Iterable<ControllerParameterSet> _invalidDevices;

    /**
     * @param devices
     *        the created devices
     * @param invalidDevices
     *        the configurations of the devices that could not be created
     */
    public void setResult(final Iterable<Device> devices, final Iterable<ControllerParameterSet> invalidDevices)
    {
        setResult(devices);
        _invalidDevices = invalidDevices;
    }

    public Iterable<ControllerParameterSet> getInvalidDevices()
    {
        return _invalidDevices;
    }
}
