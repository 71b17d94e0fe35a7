package com.quatelor.robotics.sunrise.pause;

/**
 * Holds the mappers that take part in stop request mapping.
 */
public interface IApplicationStateStopRequestMapperRegistry {

    /**
     * Register a new {@link IApplicationStateStopRequestMapper}.
     * @param mapper The new mapper. Must not be {@code null}.
     * @throws IllegalArgumentException if mapper is {@code null}.
     */
    void registerMapper(IApplicationStateStopRequestMapper mapper);


    /**
     * Unregister an existing {@link IApplicationStateStopRequestMapper}.
     * @param mapper The mapper to un-register. May be {@code null}.
     */
    void unregisterMapper(IApplicationStateStopRequestMapper mapper);

}
