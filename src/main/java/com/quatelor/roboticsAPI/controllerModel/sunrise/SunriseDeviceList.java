/*
 * Builds the list of devices on a Sunrise controller. It asks the controller for its device names
 * over synchronous SSR requests, then for each name reads a class-name tag and the device root and
 * hands them to the context's device factory. Devices without that tag are skipped with a warning.
 * A device whose creation throws is either recorded as an invalid parameter set, when graceful
 * initialization is on, or aborts construction with an IllegalStateException. All work happens in
 * the constructor, so iteration afterwards only reads the filled lists.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List of all {@link Device Devices} for the Sunrise-Controller.
 * 
 */
public class SunriseDeviceList implements Iterable<Device> {

    private static final Logger LOG = LoggerFactory.getLogger(SunriseDeviceList.class);
    /**
     * Tag key read for each device; its value is the fully qualified class name handed to the
     * device factory.
     */
    private static final String ROBOTICS_API_DEVICE_CLASS_NAME = "RoboticsAPI - DeviceClassName";

    /**
     * Filled only under graceful initialization, with one entry per device whose creation threw.
     */
    private final List<ControllerParameterSet> _invalidDevices = new ArrayList<>();
    private final List<Device> _devices;

    @Override
    public Iterator<Device> iterator() {
        return _devices.iterator();
    }

    /**
     * Returns a list of Devices configured by SmartPad that could not be instantiated.
     * 
     * @return all invalid devices configured by SmartPad that could not be instantiated.
     */
    public Iterable<ControllerParameterSet> getInvalidDevices() {
        return _invalidDevices;
    }

    public SunriseDeviceList(final SunriseRequestService requestService) {
        // The request service's own controller becomes the owner of every created device.
        this(requestService, requestService.getController());
    }

    public SunriseDeviceList(SunriseRequestService requestService, Controller controller) {
        _devices = new ArrayList<Device>();
        // Each parameter of the response is one device name, read by index below.
        Message response = requestService.sendSynchronousSSR(SSRFactory.createGetDeviceListSSR());

        for (int i = 0; i < response.getParamCount(); i++) {
            String deviceName = response.getParamString(i);

            // The tag lookup sits outside the try, so a failing request here propagates even when
            // graceful initialization is on.
            final String className = getClassForDeviceName(requestService, deviceName);
            if (className != null) {
                try {
                    Transformation deviceRoot = null;
                    try {
                        // A device without a root signals IllegalStateException here, and the
                        // factory then receives null as the root.
                        deviceRoot = requestService.getDeviceRoot(deviceName);
                    }
                    catch (final IllegalStateException e) {
                        // null device root is OK, no log necessary
                    }
                    final Device createdDevice = requestService.getContext().getDeviceFactory()
                            .createDevice(controller, deviceName, className, deviceRoot);
                    _devices.add(createdDevice);
                }
                catch (Exception ex) {
                    if (RoboticsAPIContext.usingGracefulInitialization()) {
                        LOG.warn(
                                "Exception while creating device {}. Skipped because of graceful initialization turned on.",
                                deviceName, ex);
                        // Keeps the device out of iteration but records its name, class and cause
                        // for getInvalidDevices.
                        _invalidDevices.add(createSetForDevice(deviceName, className, ex));
                    }
                    else {
                        throw new IllegalStateException("Could not create device '" + deviceName
                                + "' for class '" + className + "'.", ex);
                    }
                }
            }
        }
    }

    /**
     * Stores the failure under the keys Name, Type and Error, with Type holding the class name
     * read from the tag.
     */
    private ControllerParameterSet createSetForDevice(final String deviceName, final String roboticsImpl,
            final Exception ex) {
        final ControllerParameterSet set = new ControllerParameterSet();
        set.put("Name", deviceName);
        set.put("Type", roboticsImpl);
        set.put("Error", ex);
        return set;
    }

    private String getClassForDeviceName(SunriseRequestService deviceService, String deviceName) {
        String deviceClassNameTag = ROBOTICS_API_DEVICE_CLASS_NAME;
        Message deviceTagResponse = deviceService.sendSynchronousSSR(SSRFactory
                .createGetDeviceTagSSR(deviceName, deviceClassNameTag));
        String fullQualifiedClassName = deviceTagResponse.getParamString(0);

        // An empty tag value means no class is configured, which the constructor sees as a null
        // return and skips.
        if ("".equals(fullQualifiedClassName)) {
            LOG.warn("Device {} configured by sunrise, has no '{}'-tag defined. Ignoring it...",
                    deviceName, deviceClassNameTag);
            return null;
        }
        else {
            return fullQualifiedClassName;
        }
    }
}
