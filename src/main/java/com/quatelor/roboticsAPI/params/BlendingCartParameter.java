package com.quatelor.roboticsAPI.params;

/**
 * Parameter for motions to include cartesian blending, given in mm.
 */
public class BlendingCartParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param cartesianBlending
     *            absolute cartesian blending distance [mm] (>= 0)
     * 
     * @throws IllegalArgumentException
     *             in case the given parameter is negative.
     */
    public BlendingCartParameter(double cartesianBlending)
    {
        // The value is handed to the superclass before the check, so a negative distance still
        // throws and no instance is returned.
        super(cartesianBlending);
        if (cartesianBlending < 0)
        {
            throw new IllegalArgumentException("cartesian blending must be >= 0");
        }
    }

}
