package com.quatelor.roboticsAPI.params;

/**
 * Parameter holding a joint position as one value per axis.
 */
public final class JointPositionParams extends AbstractParameter<double[]>
{
    /**
     * Constructs the parameter. Takes ownership of the given array.
     * 
     * @param axisValues
     *            the axis values
     */
    public JointPositionParams(double[] axisValues)
    {
        // The array is stored as is, so later changes by the caller show in the parameter and its
        // equality.
        super(axisValues);
    }

    /**
     * @return the axis values
     */
    public double[] getAxisValues()
    {
        return value();
    }
}
