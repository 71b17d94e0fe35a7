package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.capabilities.ICapabilityContainer;

/**
 * Interface for all devices that extend a device running in the kernel.
 * This interface contains all methods which are for the moment not to be exposed to the API user.
 * Nevertheless access to information about the controllerDevice has to be provided to allow
 * detection methods of program and configuration management to run, as well as supportive methods
 * for developer mode.
 * <p>
 * <b>Note:</b> This interface is experimental.
 * Future changes may require adjustments to applications built upon it.
 * We strongly recommend not to use this interface for productive programs.
 * </p>
 */
public interface IControllerDevice
{
    /**
     * Returns the name of the corresponding kernel device.
     * @return the name of the kernel device to which the corresponding controller device points
     */
    public String getName();


    /**
     * Returns the name of the corresponding kernel controller.
     * @return the name of the controller to which the corresponding controller device points
     */
    public String getControllerName();


    /**
     * Returns the controller specific capabilities.
     * Normally these capabilities should only be used by the controller configuration management
     * and should not be exposed to the user.
     * <p>
     * <b>Note:</b> This method is experimental.
     * Future changes may require adjustments to applications built upon it.
     *
     * @return the controller specific capabilities
     */
    public ICapabilityContainer getControllerCapabilities();
}
