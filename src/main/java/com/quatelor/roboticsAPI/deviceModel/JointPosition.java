package com.quatelor.roboticsAPI.deviceModel;

import java.util.Arrays;

/**
 * The position of a device's joints: one value per joint, in radians, indexed from zero.
 */
public final class JointPosition
{
    /**
     * The tolerance of {@link #isNearlyEqual(JointPosition)}, in radians.
     */
    private static final double DEFAULT_TOLERANCE = 1e-6;

    /**
     * The array is mutable through set and getInternalArray. Changing a position that is used as a
     * hash key breaks the lookup.
     */
    private final double[] _values;

    /**
     * Creates a joint position with all joints at zero.
     * 
     * @param jointCount
     *            the number of joints
     */
    public JointPosition(final int jointCount)
    {
        // A negative count throws NegativeArraySizeException. Zero gives a position with no
        // joints.
        _values = new double[jointCount];
    }

    /**
     * Creates a joint position from the given values. The values are copied.
     * 
     * @param values
     *            the joint values in radians
     */
    public JointPosition(final double... values)
    {
        // The copy keeps later writes to the caller's array from changing this position. A null
        // array throws NullPointerException.
        _values = values.clone();
    }

    public int getJointCount()
    {
        return _values.length;
    }

    public int getAxisCount()
    {
        return getJointCount();
    }

    public double get(final int joint)
    {
        // Indexes start at zero. An index out of range throws ArrayIndexOutOfBoundsException.
        return _values[joint];
    }

    public void set(final int joint, final double value)
    {
        _values[joint] = value;
    }

    /**
     * @return a copy of the joint values
     */
    public double[] toArray()
    {
        return _values.clone();
    }

    /**
     * @return the joint values themselves; writing into the array changes this position
     */
    public double[] getInternalArray()
    {
        return _values;
    }

    /**
     * Checks whether every joint of the given position lies within {@value #DEFAULT_TOLERANCE}
     * radians of this one.
     * 
     * @see #isNearlyEqual(JointPosition, double)
     */
    public boolean isNearlyEqual(final JointPosition other)
    {
        return isNearlyEqual(other, DEFAULT_TOLERANCE);
    }

    /**
     * Checks whether the given position has as many joints as this one and every joint lies within
     * the tolerance of this one.
     * 
     * @param other
     *            the position to compare with
     * @param tolerance
     *            the largest difference per joint, in radians
     * @return <code>true</code> if the positions are nearly equal
     */
    public boolean isNearlyEqual(final JointPosition other, final double tolerance)
    {
        // Positions with different joint counts never compare as nearly equal, whatever the
        // tolerance.
        if (other.getJointCount() != getJointCount())
        {
            return false;
        }
        for (int i = 0; i < _values.length; i++)
        {
            // The bound is inclusive. A difference of exactly the tolerance, e.g. 1e-6 with the
            // default, still counts as equal.
            if (Math.abs(_values[i] - other._values[i]) > tolerance)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(final Object obj)
    {
        // This is an exact comparison, unlike isNearlyEqual. Arrays.equals treats 0.0 and -0.0 as
        // different.
        return obj instanceof JointPosition && Arrays.equals(_values, ((JointPosition) obj)._values);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(_values);
    }

    @Override
    public String toString()
    {
        return Arrays.toString(_values);
    }

    /**
     * @return the joint values in degrees, e.g. "[90.0, 0.0]"
     */
    public String toStringDeg()
    {
        final double[] degrees = new double[_values.length];
        for (int i = 0; i < degrees.length; i++)
        {
            // Example: 1.5707963267948966 rad becomes 90.0.
            degrees[i] = Math.toDegrees(_values[i]);
        }
        return Arrays.toString(degrees);
    }
}
