package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide a relative orientation acceleration.
 *
 */
public final class OrientationAccelerationRelParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param acceleration
     *            orientation acceleration relative to const * maxOrientationAcceleration (0 < acceleration <= 1)
     * 
     * @throws IllegalArgumentException
     *             in case <code>acceleration <=0 or > 1</code>
     */
    public OrientationAccelerationRelParameter(double acceleration)
    {
        // Range is (0, 1]; 1.0 means the full maximum orientation acceleration.
        super(acceleration);
        if (acceleration <= 0 || acceleration > 1)
        {
            throw new IllegalArgumentException("relative Orientation Acceleration must be: 0 < acceleration <= 1");
        }
    }
}
