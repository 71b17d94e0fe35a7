package com.quatelor.roboticsAPI.geometricModel.math;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Static helpers for the geometric math.
 */
public final class MathUtils
{
    /**
     * Fraction digits of the default number format.
     */
    private static final int FRACTION_DIGITS = 3;

    /**
     * Holds only static helpers; no instances.
     */
    private MathUtils()
    {
    }

    /**
     * Compares two values with a tolerance.
     *
     * @return true if the values differ by at most epsilon
     */
    public static boolean equal(double value1, double value2, double epsilon)
    {
        // The bound is inclusive. A NaN on either side never compares equal, and neither do two
        // equal infinities, because their difference is NaN.
        return Math.abs(value1 - value2) <= epsilon;
    }

    /**
     * Gets a new instance of the format used for numbers in texts: a '.' as decimal point, no
     * grouping and at most three fraction digits.
     *
     * @return the number format
     */
    public static NumberFormat getDefaultNumberFormat()
    {
        // A new instance is made on each call because NumberFormat is not safe to share between
        // threads. Locale.ENGLISH gives the '.' decimal point.
        final NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        format.setGroupingUsed(false);
        // For example, 1.23456 becomes "1.235" and 2.0 becomes "2", since no minimum fraction
        // digits are set.
        format.setMaximumFractionDigits(FRACTION_DIGITS);
        return format;
    }

    /**
     * Formats a number with the default number format.
     *
     * @param value
     *        the number
     * @return the text
     */
    public static String format(double value)
    {
        // Adding 0.0 turns -0.0 into 0.0, which would otherwise be written as "-0".
        return getDefaultNumberFormat().format(value + 0.0);
    }

    /**
     * Copies a transformation, so that the copy does not change with the original.
     *
     * @param transformation
     *        the transformation
     * @return the copy
     */
    public static Transformation defensiveCopy(ITransformation transformation)
    {
        // For a plain Transformation this returns the same instance. Subclasses are rebuilt as a
        // plain Transformation.
        return Transformation.of(transformation);
    }
}
