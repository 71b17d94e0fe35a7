package com.quatelor.roboticsAPI.params;

/**
 * Holds the orientation blending angle in degrees; zero is accepted, negative values are rejected
 * by the constructor.
 */
public class BlendingOriParameter extends AbstractDoubleParameter
{

    /**
     * Constructs the parameter.
     * 
     * @param orientationBlending
     *            absolute orientation blending angle [degree] (>= 0)
     * 
     * @throws IllegalArgumentException
     *             in case the given parameter is negative.
     */
    public BlendingOriParameter(double orientationBlending)
    {
        // Stored first, then validated; a negative angle throws before the caller receives the
        // object.
        super(orientationBlending);
        if (orientationBlending < 0)
        {
            throw new IllegalArgumentException("orientation blending must be >= 0");
        }
    }
}
