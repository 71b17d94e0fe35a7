package com.quatelor.capabilities;

/**
 * A capability container to which capabilities can be added.
 */
public interface IExtendedCapabilityContainer extends ICapabilityContainer {

    /**
     * Registers the capability for the type, replacing one registered before.
     */
    <T> void addCapability(Class<T> type, T capability);
}
