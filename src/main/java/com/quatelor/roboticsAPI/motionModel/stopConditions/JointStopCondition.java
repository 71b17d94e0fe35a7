package com.quatelor.roboticsAPI.motionModel.stopConditions;

import com.quatelor.roboticsAPI.deviceModel.Robot;

import java.util.Locale;

/**
 * <p>
 * {@link JointStopCondition} implements stop conditions on joint space. There only can be defined ranges for joints that are valid and
 * invalid conditions are implicitly defined.
 * </p>
 */
public class JointStopCondition extends MotionStopCondition
{
    private final Robot _robot;
    /**
     * One slot per joint, indexed by joint number; a null slot means the joint is unrestricted.
     */
    private DoubleRange[] _validRanges;

    /**
     * Creates a new instance of an {@link JointStopCondition}
     */
    public JointStopCondition()
    {
        this(null);
    }

    /**
     * Creates a new instance of an {@link JointStopCondition}
     * 
     * @param robot
     *            the {@link Robot}
     */
    public JointStopCondition(final Robot robot)
    {
        this._robot = robot;
        if (robot != null)
        {
            // With a robot the array length is fixed at the joint count, and validIfBetween
            // rejects any index beyond it.
            _validRanges = new DoubleRange[robot.getJointCount()];
        }
        else
        {
            // Without a robot the array starts empty and grows on demand in validIfBetween.
            _validRanges = new DoubleRange[0];
        }
    }

    @Override
    public JointStopCondition markAsErrorStopCondition()
    {
        return (JointStopCondition) super.markAsErrorStopCondition();
    }

    @Override
    public JointStopCondition markAsErrorStopCondition(final String errorMessage)
    {
        return (JointStopCondition) super.markAsErrorStopCondition(errorMessage);
    }

    /**
     * returns the robot for which this {@link JointStopCondition} is valid for.
     * 
     * @return the {@link Robot}
     */
    public Robot getRobot()
    {
        return _robot;
    }

    /**
     * Sets a valid range for the value of a single joint. Without a robot the range array grows as needed.
     * 
     * @param jointIndex
     *            the joint index
     * @param min
     *            the minimum valid value of the joint
     * @param max
     *            the maximum valid value of the joint
     * @return this instance to support concatenation
     * @throws IllegalArgumentException
     *             if jointIndex is less than 0 or not less than the joint count of the robot.
     */
    public JointStopCondition validIfBetween(final int jointIndex, final double min, final double max)
    {
        if (jointIndex < 0)
        {
            throw new IllegalArgumentException("jointIndex is less than 0.");
        }
        // The length check applies only when a robot is set; without one, an index past the end
        // grows the array instead of failing.
        if (jointIndex >= _validRanges.length && _robot != null)
        {
            throw new IllegalArgumentException("jointIndex is greater than joint count of the robot.");
        }

        if (jointIndex >= _validRanges.length)
        {
            // Growth goes exactly to jointIndex + 1, keeps the existing entries and leaves the gap
            // slots null; for example, setting index 3 on an empty array gives four slots, of
            // which only slot 3 is filled.
            DoubleRange[] newRangeArray = new DoubleRange[jointIndex + 1];
            System.arraycopy(_validRanges, 0, newRangeArray, 0, _validRanges.length);
            _validRanges = newRangeArray;
        }

        _validRanges[jointIndex] = new DoubleRange(min, max);
        return this;
    }

    /**
     * Sets an upper limit for the value of a single joint. Double.NEGATIVE_INFINITY is used as lower limit.
     * 
     * @param jointIndex
     *            the joint index
     * @param max
     *            the maximum valid value of the joint
     * @return this instance to support concatenation
     * @throws IllegalArgumentException
     *             if jointIndex is less than 0 or not less than the joint count of the robot.
     */
    public JointStopCondition validIfLessThan(final int jointIndex, final double max)
    {
        // Infinite bounds pass DoubleRange's min <= max check, so only the given side is limited.
        return validIfBetween(jointIndex, Double.NEGATIVE_INFINITY, max);
    }

    /**
     * Sets a lower limit for the value of a single joint. Double.POSITIVE_INFINITY is used as upper limit.
     * 
     * @param jointIndex
     *            the joint index
     * @param min
     *            the minimum valid value of the joint
     * @return this instance to support concatenation
     * @throws IllegalArgumentException
     *             if jointIndex is less than 0 or not less than the joint count of the robot.
     */
    public JointStopCondition validIfGreaterThan(final int jointIndex, final double min)
    {
        return validIfBetween(jointIndex, min, Double.POSITIVE_INFINITY);
    }

    /**
     * @return array of DoubleRange valid ranges.
     */
    public DoubleRange[] getRanges()
    {
        if (_validRanges == null)
        {
            return null;
        }
        // Shallow copy: the DoubleRange elements are shared with this condition.
        return _validRanges.clone();
    }

    public final double getFeasibleMax()
    {
        return 1E06;
    }

    public final double getFeasibleMin()
    {
        return -1E06;
    }


    @Override
    public String toString()
    {

        final StringBuilder builder = new StringBuilder("JointStopCondition (Valid Ranges [");
        for (int i = 0; i < _validRanges.length; i++)
        {
            if (_validRanges[i] != null)
            {
                builder.append(String.format(Locale.ENGLISH, "%.4f < J%d < %.4f; ", _validRanges[i].getMin(), i, _validRanges[i].getMax()));
            }
        }
        builder.append("])");
        return builder.toString();
    }
}
