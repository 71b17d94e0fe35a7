/*
 * Describes a fixed relation between a named reference frame and a named target frame through a
 * required transformation and an optional transformation name, reported as component type
 * STATIC_COORDINATE, version 1.0.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;

public class StaticFrameSetting extends FrameSetting
{
    private final ITransformation _transformation; // required
    /**
     * Stays null until setTransformationName is called, and that setter also accepts null.
     */
    private String                _transformationName; // may be null

    public StaticFrameSetting(String referenceName, ITransformation transformation, String targetName)
    {
        super(referenceName, targetName);

        // Null is rejected only after the superclass constructor has run with the two frame names.
        if (transformation == null)
        {
            throw new IllegalArgumentException("transformation is null");
        }

        _transformation = MathUtils.defensiveCopy(transformation);
    }

    public final ITransformation getTransformation()
    {
        return _transformation;
    }

    public void setTransformationName(String transformationName)
    {
        _transformationName = transformationName;
    }

    public String getTransformationName()
    {
        return _transformationName;
    }

    @Override
    public int getChecksum()
    {
        // Constant 0, whatever the transformation and names hold.
        return 0;
    }

    @Override
    public String getComponentType()
    {
        return "STATIC_COORDINATE";
    }

    @Override
    public String getComponentVersion()
    {
        return "1.0";
    }
}
