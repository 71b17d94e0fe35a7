/*
 * Creates devices for a controller by reflection and lets the controller's XML parameters replace
 * the requested class. createDevice resolves the class name, then instantiates it through the
 * context with a (Controller, String) constructor. It initializes the new device and attaches
 * robots to the world root frame at the given base transformation. Any runtime failure is rethrown
 * as IllegalStateException naming the device.
 */
package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.util.XmlUtil;
import com.quatelor.roboticsAPI.AbstractEngine;
import com.quatelor.roboticsAPI.IEngine;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeviceFactory extends AbstractEngine implements IDeviceFactory
{
    /**
     * The device class must offer this constructor; the controller and the device name are passed
     * in this order.
     */
    private static final Class<?>[] DEVICE_CONSTRUCTOR_TYPES = new Class<?>[] { Controller.class, String.class };

    public DeviceFactory(final RoboticsAPIContext context)
    {
        super(context);
    }

    @Override
    public Device createDevice(final Controller ctrl, final String deviceName, final String deviceClass,
 final ITransformation deviceRoot)
    {
        try
        {
            String fqcn = mapUserDefinedClassName(ctrl, deviceName, deviceClass);
            Device dev = (Device) ctrl.getContext().createInstance(fqcn, DEVICE_CONSTRUCTOR_TYPES, ctrl, deviceName);

            dev.initialize();
            // Only Robot instances are attached; other devices stay unattached after
            // initialization.
            if (dev instanceof Robot)
            {
                dev.attachTo(World.Current.getRootFrame(), deviceRoot);
            }

            return dev;
        }
        catch (RuntimeException e)
        {
            throw new IllegalStateException("Unexpected error while loading device (deviceName=" + deviceName + ").", e);
        }
    }

    private String mapUserDefinedClassName(final Controller ctrl, final String deviceName, final String deviceClass)
    {
        // Without an Element parameter the requested class name is returned unchanged.
        Element ctrlParamEl = (Element) ctrl.getParameters().optionalParameter("Element", null);
        if (ctrlParamEl != null)
        {
            NodeList list = ctrlParamEl.getElementsByTagName("DeviceType");
            for (int i = 0, len = list.getLength(); i < len; i++)
            {
                Node deviceType = list.item(i);
                // The first DeviceType element whose Name equals the device name supplies the
                // class, and later matches are ignored.
                if (XmlUtil.requiredAttribute("Name", deviceType).equals(deviceName))
                {
                    return XmlUtil.requiredAttribute("Class", deviceType);
                }
            }
        }

        return deviceClass;
    }

    @Override
    public Class<? extends IEngine> getEngineType()
    {
        // Reports the interface type, not this class, as the engine type.
        return IDeviceFactory.class;
    }
}
