package com.quatelor.roboticsAPI.params;

import java.util.Arrays;
import java.util.Objects;

/**
 * Base class of parameters holding one value of type {@code T}. Two parameters are equal when they are of the same
 * class and hold equal values (arrays are compared by content).
 *
 * @param <T>
 *            type of the value of the parameter.
 */
public abstract class AbstractParameter<T> implements IParameter<T>
{
    private final T _value;

    protected AbstractParameter(final T value)
    {
        _value = value;
    }

    @Override
    public T value()
    {
        return _value;
    }

    @Override
    public int hashCode()
    {
        // The value is wrapped in an array so that deepHashCode hashes arrays by content, matching
        // deepEquals in equals.
        return Objects.hash(getClass(), Arrays.deepHashCode(new Object[] { _value }));
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Exact class comparison: a subclass never equals its parent, even with an equal value.
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        // deepEquals handles nulls and compares arrays element by element.
        return Objects.deepEquals(_value, ((AbstractParameter<?>) obj)._value);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "=" + _value;
    }
}
