package com.quatelor.roboticsAPI.motionModel.stopConditions;

/**
 * <p>
 * The {@link DoubleRange} stores a valid range of double values.
 * The expected range is stored.
 * </p>
 * 
 */
public class DoubleRange
{
    private double _min;
    private double _max;

    /**
     * Creates a new instance of a {@link DoubleRange}
     * 
     * @param min
     *            the min value
     * @param max
     *            the max value
     * @throws IllegalArgumentException
     *             if min is greater than max
     */
    public DoubleRange(final double min, final double max)
    {
        // min equal to max is accepted and gives a single-value range.
        checkRange(min, max);

        _min = min;
        _max = max;
    }

    private void checkRange(final double min, final double max)
    {
        if (!(min <= max))
        {
            throw new IllegalArgumentException("Minimal value can't be greater than maximal value");
        }
    }

    /**
     * @return the min
     */
    public double getMin()
    {
        return _min;
    }

    /**
     * @param min
     *            the min to set
     */
    public void setMin(final double min)
    {
        // Each setter checks the new bound against the other stored bound, so the min <= max rule
        // also holds after mutation; to widen a range in one direction the matching bound must be
        // moved first.
        checkRange(min, _max);

        _min = min;
    }

    /**
     * @return the max
     */
    public double getMax()
    {
        return _max;
    }

    /**
     * @param max
     *            the max to set
     */
    public void setMax(final double max)
    {
        checkRange(_min, max);

        _max = max;
    }

    @Override
    public String toString()
    {
        // The leading space is intended so the text can follow a label directly, e.g. " from -1.0
        // to 2.0".
        return new StringBuilder(" from ").append(_min).append(" to ").append(_max).toString();
    }

}
