/*
 * Holds relative joint jerk values as an AbstractMotionAxisParams; each constructor forwards its
 * input unchanged to the base class, and checkValue sets the allowed range.
 */
package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide relative joint jerk (factor*maxJerk)<br>
 * <b>Must be used with caution!</b>
 *
 */
public class JointJerkParams extends AbstractMotionAxisParams
{
    public JointJerkParams(double relativeJerk, boolean progress)
    {
        super(relativeJerk, progress);
    }

    public JointJerkParams(double[] relativeJerks)
    {
        super(relativeJerks);
    }

    public JointJerkParams(KeyValuePairsForJoints... relativeJerks)
    {
        super(relativeJerks);
    }

    public JointJerkParams(KeyValuePairsForJoints relativeJerk)
    {
        super(relativeJerk);
    }

    @Override
    protected void checkValue(double relativeValue)
    {
        // Lower bound is exclusive and upper bound inclusive, so 1.0 passes while 0.0 or any
        // negative value throws.
        if (relativeValue <= 0 || relativeValue > 1)
        {
            throw new IllegalArgumentException("relative jerk must be: 0 < relative jerk <= 1");
        }

    }
}
