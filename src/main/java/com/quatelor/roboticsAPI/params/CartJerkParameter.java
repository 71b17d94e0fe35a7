package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide a Cartesian jerk in mm/s^3
 */
public final class CartJerkParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param velocity
     *            Cartesian jerk in mm/s^3 (>0).
     * 
     * @throws IllegalArgumentException
     *             in case velocity <= 0
     */
    public CartJerkParameter(double velocity)
    {
        // Zero is rejected here, unlike the blending parameters; the parameter name says velocity
        // but the value is a jerk.
        super(velocity);
        if (velocity <= 0)
        {
            throw new IllegalArgumentException("Jerk must be greater than 0 ");
        }
    }
}
