package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide relative jerk (factor*loadJerk).
 *
 */
public final class JerkRelParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     *
     * @param jerk
     *            relative jerk (0 < jerk <= 1)
     *
     * @throws IllegalArgumentException
     *             in case <code>jerk <= 0 or jerk > 1</code>
     */
    public JerkRelParameter(double jerk)
    {
        // Zero is rejected and one is accepted, so the valid range is (0, 1].
        super(jerk);
        if (jerk <= 0 || jerk > 1)
        {
            throw new IllegalArgumentException("Jerk must be: 0 <= jerk <= 1");
        }
    }
}
