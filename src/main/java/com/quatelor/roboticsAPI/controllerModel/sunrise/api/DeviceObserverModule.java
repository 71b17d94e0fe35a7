package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * DeviceObserverModule represents a device observer module.
 *
 *
 */
public class DeviceObserverModule extends ObserverModule
{
    
    /**
     * Constructor for device observer
     * 
     * @param observerName
     *            the observer name
     * @param deviceName
     *            the device name
     * @param parent
     *            parent SPR
     */
    public DeviceObserverModule(String observerName, String deviceName, SPR parent)
    {
        // The observer name gets the same name@device form ActiveDevice uses for its instance
        // name.
        super(observerName + '@' + deviceName, parent);
    }

}
