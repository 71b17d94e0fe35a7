package com.quatelor.roboticsAPI.params;

/**
 * Provides an additional override factor to the active one.
 * As this factor is always multiplied with the current active one, this factor <b>does not reset the current override</b>.
 */
public class OverrideParameter extends AbstractDoubleParameter
{

    /**
     * Constructor for the override factor.
     * 
     * @param override
     *            extra override factor to multiply with the active override factor
     * @throws IllegalArgumentException
     *            in case the extra override is outside of the interval [0,1]
     */
    public OverrideParameter(double override)
    {
        // Multiplied with the active override: 0.5 on top of an active 0.8 gives 0.4; the active
        // override itself is not reset.
        super(override);
        if (override < 0 || override > 1)
        {
            throw new IllegalArgumentException("override must be: 0 <= override <= 1");
        }
    }
}
