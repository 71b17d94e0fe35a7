package com.quatelor.roboticsAPI.params;

/**
 * Parameter for CIRC and CIRCABS command.
 */
public final class CircAngleParameter extends AbstractDoubleParameter
{
    /**
     * Constructs the parameter.
     * 
     * @param angle
     *            circle angle [degree] (0-&gt;360).
     *            May be greater than 360 degrees which results in multiple circle rotations.
     *            Selection of <b>0 means all circles are performed</b>.
     */
    public CircAngleParameter(double angle)
    {
        // No range check: 0 selects all circles and values above 360 give multiple rotations, for
        // example 720 gives two.
        super(angle);
    }

}
