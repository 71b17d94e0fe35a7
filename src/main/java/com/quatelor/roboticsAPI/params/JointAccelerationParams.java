/*
 * Holds relative joint accelerations as an AbstractMotionAxisParams: every constructor passes its
 * input unchanged to that base class, and this class only narrows the allowed range through its
 * checkValue override.
 */
package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide relative joint accelerations of joints.
 * <p>
 * <b>Must be used with caution!</b>
 */
public class JointAccelerationParams extends AbstractMotionAxisParams
{

    public JointAccelerationParams(double relativeAcceleration, boolean progress)
    {
        super(relativeAcceleration, progress);
    }

    public JointAccelerationParams(double[] relativeAccelerations)
    {
        super(relativeAccelerations);
    }

    public JointAccelerationParams(KeyValuePairsForJoints... relativeAccelerationForJoints)
    {
        super(relativeAccelerationForJoints);
    }

    public JointAccelerationParams(KeyValuePairsForJoints relativeAccelerationForJoint)
    {
        super(relativeAccelerationForJoint);
    }

    @Override
    protected void checkValue(double relativeValue)
    {
        // Accepts only 0 < value <= 1, so 0.5 and 1.0 pass, while 0, a negative value or 1.2
        // throws; zero acceleration is rejected but the full limit is allowed.
        if (relativeValue <= 0 || relativeValue > 1)
        {
            throw new IllegalArgumentException("relative acceleration must be: 0 < relativeAcceleration <= 1");
        }

    }

}
