package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.connections.ITransformationConnection;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;

/**
 * Provides a fixed transformation, which only changes when it is set.
 */
public class StaticTransformationProvider implements ITransformationProvider, ITransformationConnection
{
    /**
     * Volatile, so a transformation set by one thread is seen by threads reading it without a
     * lock.
     */
    private volatile ITransformation _transformation;

    public StaticTransformationProvider(final ITransformation transformation)
    {
        // The constructor uses the setter so that the same null check and copy apply.
        setTransformation(transformation);
    }

    @Override
    public ITransformation getTransformation()
    {
        return _transformation;
    }

    /**
     * Sets the transformation.
     *
     * @param transformation
     *        the new transformation, must not be null
     */
    public void setTransformation(final ITransformation transformation)
    {
        if (transformation == null)
        {
            throw new IllegalArgumentException("transformation is null");
        }
        // The result of defensiveCopy is stored, not the argument itself.
        _transformation = MathUtils.defensiveCopy(transformation);
    }

    @Override
    public boolean isStatic()
    {
        // Always true: the value changes only through setTransformation, never by itself.
        return true;
    }
}
