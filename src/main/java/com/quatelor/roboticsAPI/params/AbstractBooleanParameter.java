package com.quatelor.roboticsAPI.params;

/**
 * Base class of parameters holding a boolean value.
 */
public abstract class AbstractBooleanParameter extends AbstractParameter<Boolean>
{
    protected AbstractBooleanParameter(final boolean value)
    {
        // The primitive is boxed, so value() is never null.
        super(value);
    }
}
