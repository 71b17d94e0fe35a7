package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide a relative acceleration.
 */
public final class AccelerationRelParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param acceleration
     *            acceleration relative to the maximum acceleration (0 < acceleration <= 1)
     * 
     * @throws IllegalArgumentException
     *             in case <code>acceleration <= 0 or > 1</code>
     */
    public AccelerationRelParameter(double acceleration)
    {
        super(acceleration);
        // Valid range is (0, 1]: 1 is accepted, 0 is rejected, 0.5 means half the maximum.
        if (acceleration <= 0 || acceleration > 1)
        {
            throw new IllegalArgumentException("relative acceleration must be: 0 < acceleration <= 1");
        }
    }
}
