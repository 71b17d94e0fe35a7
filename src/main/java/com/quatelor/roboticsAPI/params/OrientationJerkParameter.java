package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide an orientation jerk (change of orientation acceleration).
 */
public final class OrientationJerkParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param jerk
     *            orientation jerk [degree/s^3] (>0)
     * 
     * @throws IllegalArgumentException
     *             in case jerk <= 0
     */
    public OrientationJerkParameter(double jerk)
    {
        // Zero and negative jerks throw; there is no upper bound.
        super(jerk);
        if (jerk <= 0)
        {
            throw new IllegalArgumentException("max. Orientation Jerk must be greater than 0 ");
        }
    }
}
