/*
 * Holds shared constants and the ValueType choice for observer mapping, and builds a RobotObserver
 * for a device.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.device.IControllerDevice;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRobot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;

public abstract class ObserverMapper
{

    public static final String	NO_AXIS_LIMIT					= "NO_AXIS_LIMIT";
    public static final String	NO_DEFAULT_STOP_STRATEGY		= "NO_DEFAULT_STOP_STRATEGY";
    public static final String	IGNORE_MASTERING_STATE			= "IGNORE_MASTERING_STATE";

    public enum ValueType
    {
        MEASURED, COMMANDED
    }
    protected static final String DEVICE_MAPPING_TYPE_KEY = "DeviceMappingTypeKey";
    protected static final String DEVICE_MAPPING_PORTS_KEY = "DeviceMappingPorts";
    protected static final String DEVICE_MAPPING_ALPHA_INPORT = "DeviceMappingAlphaInport";

    /**
     * The observer takes its name from the device's ISunriseRobot capability and is tied to the
     * controller device's name and the given SPR. The device must provide both capabilities.
     */
    public static RobotObserver createObserver(ICapabilityContainer device, SPR spr)
    {
        ISunriseRobot sunriseRobot = device.getCapability(ISunriseRobot.class);
        return new RobotObserver(sunriseRobot.getObserverName(),device.getCapability(IControllerDevice.class).getName(), spr);
    }

}
