package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide relative joint velocities.<br>
 * <p>
 * Velocity is given in scaled unit, relative to the limit. Given value 1.0 represents 100% of the velocity limit.
 * </p>
 * <p>
 * <b>Must be used with caution!</b>
 * </p>
 */
public class JointVelocityParams extends AbstractMotionAxisParams
{
    /**
     * Constructor to specify relative velocities for individual joints.
     * 
     * @param relativeVelocities
     *            pairs of joint and relative velocity
     */
    public JointVelocityParams(KeyValuePairsForJoints... relativeVelocities)
    {
        super(relativeVelocities);
    }

    public JointVelocityParams(double relativeVelocity, boolean progress)
    {
        super(relativeVelocity, progress);
    }
    
    /**
     * The single-pair overload exists next to the varargs one; both delegate directly to the
     * superclass.
     */
    public JointVelocityParams(KeyValuePairsForJoints relativeVelocities)
    {
        super(relativeVelocities);
    }
    
    public JointVelocityParams(double[] relativeVelolcities)
    {
        super(relativeVelolcities);
    }

    /**
     * Relative velocity 1.0 means 100% of the limit; 0 and values above 1 throw, so 0.25 is a
     * quarter of the limit.
     */
    @Override
    protected void checkValue(double relativeValue)
    {
        if (relativeValue <= 0 || relativeValue > 1)
        {
            throw new IllegalArgumentException("relative velocity must be: 0 < velocity <= 1");
        }
    }
}
