package com.quatelor.capabilities;

/**
 * An object that offers capabilities: implementations of interfaces, looked up by the interface.
 */
public interface ICapabilityContainer {

    /**
     * @return the capability registered for exactly this type
     * @throws IllegalArgumentException if there is none
     */
    <T> T getCapability(Class<T> type);

    /**
     * True only for a registration under exactly this type, as getCapability requires.
     */
    boolean hasCapability(Class<?> type);
}
