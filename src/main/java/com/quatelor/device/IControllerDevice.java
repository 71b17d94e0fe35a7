package com.quatelor.device;

import com.quatelor.capabilities.ICapabilityContainer;

/**
 * Exposes the device name, its controller's name and the capabilities of that controller.
 */
public interface IControllerDevice
{

    /**
     * @return the name of this device
     */
    public String getName();

    /**
     * @return the name of the controller
     */
    public String getControllerName();
    
    /**
     * @return the capabilities of the controller
     */
    public ICapabilityContainer getControllerCapabilities();

}
