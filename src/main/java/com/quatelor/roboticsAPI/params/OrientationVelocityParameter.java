package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide an orientation velocity.
 */
public final class OrientationVelocityParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param velocityOri
     *            orientation velocity [°/s] (>0)
     * 
     * @throws IllegalArgumentException
     *             in case <code>velocityOri <=0</code>
     */
    public OrientationVelocityParameter(double velocityOri)
    {
        // Strictly positive only, in degrees per second; there is no upper bound.
        super(velocityOri);
        if (velocityOri <= 0)
        {
            throw new IllegalArgumentException("Orientation Velocity must be greater than 0 ");
        }
    }
}
