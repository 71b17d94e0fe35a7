package com.quatelor.roboticsAPI.params;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Base implementation of an immutable {@link IParameterSet}. Each parameter is stored under its class, so a set holds
 * at most one parameter per class. Equality and hash code depend on the parameters only, not on the name.
 */
public abstract class AbstractParameterSet implements IParameterSet
{
    private final String _name;
    private final Map<Class<? extends IParameter<?>>, IParameter<?>> _params;

    protected AbstractParameterSet(final String name, final Map<Class<? extends IParameter<?>>, IParameter<?>> params)
    {
        _name = name;
        // Only an unmodifiable view; the map passed in must not be changed afterwards, so builders
        // hand over a copy.
        _params = Collections.unmodifiableMap(params);
    }

    /**
     * Creates an empty builder of the kind of this set; {@link #combine(IParameterSet)} fills it.
     *
     * @return a new builder.
     */
    protected abstract IParameterSetBuilder<?> createBuilder();

    @Override
    public String name()
    {
        return _name;
    }

    @Override
    public <T extends IParameter<?>> T optionalParameter(final Class<T> clazz)
    {
        // Looks up the exact class only; a parameter of a subclass is not found under its parent
        // class. A missing entry returns null.
        return clazz.cast(_params.get(clazz));
    }

    @Override
    public <V, W extends V, T extends IParameter<V>> V optionalValue(final Class<T> clazz, final W defaultValue)
    {
        final T param = optionalParameter(clazz);
        // The default is also returned when the parameter is missing; a present parameter holding
        // null yields null.
        return param == null ? defaultValue : param.value();
    }

    @Override
    public <T extends IParameter<?>> T requiredParameter(final Class<T> clazz)
    {
        final T param = optionalParameter(clazz);
        if (param == null)
        {
            throw new NoSuchElementException("parameter " + clazz.getSimpleName() + " is not set in " + this);
        }
        return param;
    }

    @Override
    public <V, T extends IParameter<V>> V requiredValue(final Class<T> clazz)
    {
        return requiredParameter(clazz).value();
    }

    @Override
    public <T extends IParameter<?>> boolean contains(final Class<T> clazz)
    {
        return _params.containsKey(clazz);
    }

    @Override
    public boolean isEmpty()
    {
        return _params.isEmpty();
    }

    @Override
    public Iterator<IParameter<?>> iterator()
    {
        return _params.values().iterator();
    }

    @Override
    public IParameterSet combine(final IParameterSet other)
    {
        // other is put last, so its parameter wins when both sets hold one of the same class. The
        // result gets a generated name.
        return createBuilder().put(this).put(other).build();
    }

    @Override
    public int paramCount()
    {
        return _params.size();
    }

    @Override
    public int hashCode()
    {
        return _params.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        // The name is ignored, so sets with different names but equal parameters are equal.
        return obj instanceof AbstractParameterSet && _params.equals(((AbstractParameterSet) obj)._params);
    }

    @Override
    public String toString()
    {
        return _name + _params.values();
    }
}
