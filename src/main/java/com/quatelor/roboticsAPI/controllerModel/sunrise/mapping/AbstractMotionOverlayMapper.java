package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import java.util.Collection;

/**
 * Abstract mapper class which is used to map motion overlays. Every call to
 * {@link #map(SunriseMappingToken)} passes an incremented instance number to
 * the subclass.
 *
 */
public abstract class AbstractMotionOverlayMapper extends SunriseMapper
{
    /**
     * Counted per mapper instance and never reset, so the first map call passes 1.
     */
    private int _instanceNumber = 0;

    @Override
    public final void map(final SunriseMappingToken info)
    {
        _instanceNumber++;
        mapMotionOverlay(info, _instanceNumber);
    }

    protected abstract void mapMotionOverlay(final SunriseMappingToken info, int instanceNumber);

    @Override
    public abstract Collection<Class<?>> getMappingTypes();
}
