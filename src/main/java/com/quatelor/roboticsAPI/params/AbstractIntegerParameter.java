package com.quatelor.roboticsAPI.params;

/**
 * Base class of parameters holding an integer value.
 */
public abstract class AbstractIntegerParameter extends AbstractParameter<Integer>
{
    protected AbstractIntegerParameter(final int value)
    {
        super(value);
    }

    /**
     * Returns the value of the parameter.
     *
     * @return the parameter's value.
     */
    public int intValue()
    {
        // Unboxing cannot fail because the constructor only takes a primitive.
        return value();
    }
}
