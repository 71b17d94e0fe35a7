package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide a Cartesian acceleration in mm/s^2.
 */
public final class AccelerationParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param acceleration
     *            Cartesian acceleration in mm/s^2 (>0).
     * 
     * @throws IllegalArgumentException
     *             in case acceleration <= 0
     */
    public AccelerationParameter(double acceleration)
    {
        super(acceleration);
        // Zero is rejected; any positive value is accepted.
        if (acceleration <= 0)
        {
            throw new IllegalArgumentException("Acceleration must be greater than 0 ");
        }
    }
}
