/*
 * Wraps a controller resource under its own device name and hands that resource out as the
 * capability container. Both constructor arguments must be non-null, or an
 * IllegalArgumentException is thrown before any field is set.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.resource.IResource;
import com.quatelor.device.IControllerDevice;

import javax.inject.Inject;

/**
 * A class model for controller of sunrise system.
 *
 */
public class ControllerDevice implements IControllerDevice {

    private String _name = null;
    private final IResource _controllerResource;

    /**
     * Name is checked before the resource, so when both are null the message reports the name.
     */
    @Inject
    public ControllerDevice(final String name, final IResource controllerResource) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        if (controllerResource == null) {
            throw new IllegalArgumentException("controller is null");
        }
        this._name = name;
        this._controllerResource = controllerResource;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public ICapabilityContainer getControllerCapabilities() {
        return _controllerResource;
    }

    @Override
    public String getControllerName() {
        // This is the resource's own name, which can differ from the device name returned by
        // getName.
        return _controllerResource.getName();
    }

}
