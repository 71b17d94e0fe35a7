package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.motionModel.SplineOrientationType;

/**
 * Controls the orientation type during the spline movement.
 */
public final class OrientationTypeParameter extends AbstractParameter<SplineOrientationType>
{

    /**
     * Constructs the parameter.
     * 
     * @param orientationType
     *            splineType
     */
    public OrientationTypeParameter(SplineOrientationType orientationType)
    {
        // The orientation type is stored unchecked.
        super(orientationType);
    }

}
