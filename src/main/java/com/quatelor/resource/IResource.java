package com.quatelor.resource;

import com.quatelor.capabilities.ICapabilityContainer;

/**
 * A named resource of the program, such as a controller or a device, with its capabilities.
 */
public interface IResource extends ICapabilityContainer {

    /**
     * The name by which the resource is requested from IResourceManager.
     */
    String getName();
}
