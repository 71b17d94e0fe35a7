/*
 * Supplies ISprIdMapping instances that ignore the SPR and return a fixed runtime id.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * Provides predefined {@link ISprIdMapping} instances.
 */
public final class SprIdMappings
{
    private SprIdMappings()
    {
        // utility class
    }

    /**
     * Returns 0 for every SPR.
     */
    public static final ISprIdMapping ALWAYS_INVALID = alwaysReturning(0);

    public static ISprIdMapping alwaysReturning(long id)
    {
        return spr -> id;
    }
}
