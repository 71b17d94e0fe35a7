/*
 * Base for redundancy collections that keep their values as parameters in a builder. Subclasses
 * add values through addParameter and return self() to chain calls as their own type T. Each read,
 * comparison, hash and string first builds a parameter set from the builder's current contents.
 * Two instances are therefore equal exactly when they have the same runtime class and equal built
 * sets.
 */
package com.quatelor.robotics.redundancy;

import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.params.IParameter;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.IParameterSetBuilder;
import com.quatelor.roboticsAPI.params.ParameterSet;

public abstract class AbstractRedundancyCollection<T extends AbstractRedundancyCollection<T>> implements IRedundancyCollection {

    private final IParameterSetBuilder<?> _paramBuilder;


    protected AbstractRedundancyCollection() {
        _paramBuilder = ParameterSet.builder();
    }


    /**
     * Rejects null before seeding the builder from the given set.
     */
    protected AbstractRedundancyCollection(final IParameterSet paramSet) {
        if (paramSet == null) {
            throw new IllegalArgumentException("paramSet is null");
        }
        _paramBuilder = ParameterSet.builder(paramSet);
    }


    protected final void addParameter(final IParameter<?> newParam) {
        _paramBuilder.put(newParam);
    }


    @SuppressWarnings({
        "rawtypes",
        "unchecked"
    })
    @Override
    public <P> P getParameter(final Class<P> paramType) {
        // The cast only adapts paramType to the signature of optionalParameter, and the result is
        // returned as P unchanged.
        final Class<IParameter<?>> pt = (Class<IParameter<?>>) paramType;
        return _paramBuilder.build().optionalParameter(pt);
    }


    @SuppressWarnings("unchecked")
    protected final T self() {
        return (T) this;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With one field this is 31 * 1 + h, so a built set hashing to h = 5 gives 36.
        result = prime * result + ((_paramBuilder == null) ? 0 : _paramBuilder.build().hashCode());
        return result;
    }


    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AbstractRedundancyCollection<?> other = (AbstractRedundancyCollection<?>) obj;

        IParameterSet thisParams = _paramBuilder.build();
        IParameterSet otherParams = other._paramBuilder.build();

        return thisParams.equals(otherParams);
    }


    @Override
    public String toString() {
        return _paramBuilder.build().toString();
    }
}
