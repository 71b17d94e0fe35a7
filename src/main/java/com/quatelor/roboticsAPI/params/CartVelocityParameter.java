package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide Cartesian velocities in mm/s.
 */
public final class CartVelocityParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param velocity
     *            Cartesian velocity in mm/s (>0).
     * 
     * @throws IllegalArgumentException
     *             in case velocity <= 0
     */
    public CartVelocityParameter(double velocity)
    {
        // Zero and negative velocities throw; only strictly positive values produce an instance.
        super(velocity);
        if (velocity <= 0)
        {
            throw new IllegalArgumentException("max velocity must be greater than 0 ");
        }
    }
}
