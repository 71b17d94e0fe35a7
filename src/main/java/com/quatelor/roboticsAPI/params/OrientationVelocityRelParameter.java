package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide a relative orientation velocity to a given maximum. Must be used with caution! Maximum
 * orientation velocity depends on robot type and geometry.
 *
 */
public final class OrientationVelocityRelParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param velocityOri
     *            orientation velocity relative to const * maxOrientationVelocity (0 < velocity <= 1)
     * 
     * @throws IllegalArgumentException
     *             in case <code>velocityOri <=0 or > 1</code>
     */
    public OrientationVelocityRelParameter(double velocityOri)
    {
        // Range is (0, 1]; for example 0.5 is half of the maximum orientation velocity.
        super(velocityOri);
        if (velocityOri <= 0 || velocityOri > 1)
        {
            throw new IllegalArgumentException("orientation velocity must be: 0 < velocity <= 1");
        }
    }
}
