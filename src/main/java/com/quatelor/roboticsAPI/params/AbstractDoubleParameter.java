package com.quatelor.roboticsAPI.params;

/**
 * Base class of parameters holding a double value.
 */
public abstract class AbstractDoubleParameter extends AbstractParameter<Double>
{
    protected AbstractDoubleParameter(final double value)
    {
        super(value);
    }

    /**
     * Returns the value of the parameter.
     *
     * @return the parameter's value.
     */
    public double doubleValue()
    {
        // Unboxing cannot fail because the constructor only takes a primitive.
        return value();
    }
}
