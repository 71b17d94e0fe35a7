package com.quatelor.roboticsAPI.params;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base implementation of {@link IParameterSetBuilder}. A parameter replaces an earlier one of the same class.
 *
 * @param <T>
 *            the concrete builder type, returned by the builder-style methods.
 */
public abstract class AbstractParameterSetBuilder<T extends AbstractParameterSetBuilder<T>> implements
        IParameterSetBuilder<T>
{
    /**
     * Shared by all builders; atomic so concurrent builders get distinct numbers.
     */
    private static final AtomicInteger NAME_COUNTER = new AtomicInteger();

    private String _name;
    /**
     * Insertion order is kept; replacing a parameter of the same class keeps its first position.
     */
    private final Map<Class<? extends IParameter<?>>, IParameter<?>> _params =
            new LinkedHashMap<Class<? extends IParameter<?>>, IParameter<?>>();

    protected AbstractParameterSetBuilder()
    {
    }

    protected AbstractParameterSetBuilder(final IParameterSet pset)
    {
        // _params is already initialised here, since field initialisers run before the constructor
        // body.
        put(pset);
    }

    @SuppressWarnings("unchecked")
    protected final T self()
    {
        return (T) this;
    }

    /**
     * Returns the name set by {@link #name(String)}, or a new generated name with the prefix {@code PSET-}.
     *
     * @return the name of the set to build.
     */
    protected final String name()
    {
        // Every call without a name draws a new number, e.g. "PSET-1" and then "PSET-2" for two
        // calls.
        return _name != null ? _name : "PSET-" + NAME_COUNTER.incrementAndGet();
    }

    /**
     * Returns a copy of the parameters added so far, so a built set does not change with this builder.
     *
     * @return the parameters by their class.
     */
    protected final Map<Class<? extends IParameter<?>>, IParameter<?>> parameters()
    {
        return new LinkedHashMap<Class<? extends IParameter<?>>, IParameter<?>>(_params);
    }

    protected final boolean isEmpty()
    {
        return _params.isEmpty();
    }

    @Override
    public T name(final String name)
    {
        _name = name;
        return self();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <P extends IParameter<?>> T put(final P parameter)
    {
        // Keyed by the runtime class, so an earlier parameter of the same class is replaced.
        _params.put((Class<? extends IParameter<?>>) parameter.getClass(), parameter);
        return self();
    }

    @Override
    public T put(final IParameterSet pset)
    {
        for (IParameter<?> parameter : pset)
        {
            put(parameter);
        }
        return self();
    }

    @Override
    public T remove(final Class<? extends IParameter<?>> type)
    {
        // Removing a type that is not present changes nothing.
        _params.remove(type);
        return self();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T addMissingFrom(final IParameterSet pset)
    {
        for (IParameter<?> parameter : pset)
        {
            // Existing parameters are kept; only classes not yet present are taken from pset.
            _params.putIfAbsent((Class<? extends IParameter<?>>) parameter.getClass(), parameter);
        }
        return self();
    }
}
