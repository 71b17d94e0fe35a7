package com.quatelor.roboticsAPI.params;

/**
 * Relative orientation jerk; the check accepts (0, 1], so 0 throws.
 */
public final class OrientationJerkRelParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param jerk
     *            orientation jerk relative to const * maxJerk (0 < jerk <= 1)
     * 
     * @throws IllegalArgumentException
     *             in case <code>jerk <=0 or > 1</code>
     */
    public OrientationJerkRelParameter(double jerk)
    {
        // Stored before validation; an out-of-range jerk throws and no instance escapes.
        super(jerk);
        if (jerk <= 0 || jerk > 1)
        {
            throw new IllegalArgumentException("Relative Orientation Jerk must be: 0 <= jerk <= 1");
        }
    }
}
