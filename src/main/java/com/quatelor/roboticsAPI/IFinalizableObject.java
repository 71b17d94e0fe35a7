package com.quatelor.roboticsAPI;

/**
 * {@link IFinalizableObject} defines the interface for all objects which require a manual clean up of all resources<br>
 * bound to the instance.
 * 
 * 
 */
public interface IFinalizableObject
{
    /**
     * Cleanup is manual: implementations release bound resources only when this is called.
     */
    void finalizeObject();
}
