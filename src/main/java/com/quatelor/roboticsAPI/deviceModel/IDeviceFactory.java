package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.IEngine;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

public interface IDeviceFactory extends IEngine
{
    /**
     * Creates and initializes a device.
     * 
     * @param contr
     *          the controller of the device
     * @param deviceName
     *          the name of the device to be created.
     * @param deviceClass
     *          the name of the device class to be used unless a user defined class is configured
     * @param deviceBase
     *          the base transformation of the device in world frame
     * @return the device
     */
    Device createDevice(final Controller contr, final String deviceName, final String deviceClass, final ITransformation deviceBase);
}
