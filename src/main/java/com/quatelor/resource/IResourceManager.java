package com.quatelor.resource;

import java.util.Collection;

/**
 * Gives access to the registered resources.
 */
public interface IResourceManager {

    /**
     * @throws ResourceNotRegisteredException
     *             if no resource of that name is registered
     */
    IResource getResource(String name) throws ResourceNotRegisteredException;

    /**
     * @return the registered resources that have the capability
     */
    Collection<IResource> getResources(Class<?> capability);
}
