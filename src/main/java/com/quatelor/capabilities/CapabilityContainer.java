package com.quatelor.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds capabilities by type. The container is itself registered as its
 * {@link IExtendedCapabilityContainer} capability, so that capabilities can be added through any
 * object that offers it.
 */
public class CapabilityContainer implements IExtendedCapabilityContainer {

    private final Map<Class<?>, Object> _capabilities = new ConcurrentHashMap<Class<?>, Object>();

    public CapabilityContainer() {
        // Registering itself lets a holder of only the ICapabilityContainer view get this
        // container back and add capabilities.
        _capabilities.put(IExtendedCapabilityContainer.class, this);
    }

    @Override
    public <T> void addCapability(final Class<T> type, final T capability) {
        // The cast throws ClassCastException for a value not of the type; a null capability throws
        // NullPointerException from the map.
        _capabilities.put(type, type.cast(capability));
    }

    @Override
    public <T> T getCapability(final Class<T> type) {
        final Object capability = _capabilities.get(type);
        if (capability == null) {
            throw new IllegalArgumentException("No capability " + type.getName());
        }
        return type.cast(capability);
    }

    @Override
    public boolean hasCapability(final Class<?> type) {
        // Exact key match: a capability registered under a subtype or supertype does not count.
        return _capabilities.containsKey(type);
    }
}
