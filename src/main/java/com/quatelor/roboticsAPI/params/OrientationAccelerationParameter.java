package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide an orientation acceleration.
 */
public final class OrientationAccelerationParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param acceleration
     *            orientation acceleration [degree/s^2] (>0)
     * 
     * @throws IllegalArgumentException
     *             in case acceleration <= 0
     */
    public OrientationAccelerationParameter(double acceleration)
    {
        // Strictly positive only; a value of 0 degree/s^2 throws.
        super(acceleration);
        if (acceleration <= 0)
        {
            throw new IllegalArgumentException("Orientation Acceleration must be greater than 0 ");
        }
    }
}
