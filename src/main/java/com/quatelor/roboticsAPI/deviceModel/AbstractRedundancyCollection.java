package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.params.IParameter;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.IParameterSetBuilder;
import com.quatelor.roboticsAPI.params.ParameterSet;

/**
 * Base class for all redundancy classes that may be used by the API.
 * 
 * This abstract class provides the default implementation for parameter
 * handling in order to minimize duplicate code.
 * 
 */
public abstract class AbstractRedundancyCollection<T extends AbstractRedundancyCollection<T>>
        implements IRedundancyCollection
{
    /**
     * Internal builder for the parameters.
     */
    private final IParameterSetBuilder<?> _paramBuilder;


    /**
     * Constructor.
     * Creates an empty parameter collection.
     */
    protected AbstractRedundancyCollection()
    {
        // The builder starts empty, so getAllParameters returns an empty set and getParameter
        // finds nothing until a subclass calls addParameter.
        _paramBuilder = ParameterSet.builder();
    }


    /**
     * Checks whether this redundancy collection contains a valid, complete set of redundancy
     * information for the associated robot to assume a unique configuration for a given pose.
     * <p>
     * This method is supposed to be called by implementing sub-classes only once the builder has
     * been finished. Its purpose is to indicate whether the <b>finished</b> builder can actually be
     * built to a well-defined redundancy. In case it represents only optional information (e.g. a
     * redundancy collection containing information about average joint torques), {@code true}
     * should be returned. In case all required information has been added but e.g. redundancy
     * coordinates are invalid (because they may represent an unreachable singularity as the one of
     * a tangent 3-point circle), {@code false} should be returned.
     * 
     * @return {@code true} if the collection contains the required information and can be built to
     *             a valid {@link Redundancy} object.
     */
    public abstract boolean isComplete();


    /**
     * Constructor.
     * Initializes this collection from an existing parameter set.
     * 
     * @param paramSet
     */
    protected AbstractRedundancyCollection(final IParameterSet paramSet)
    {
        // Null is rejected here so the builder is never seeded from a missing set; an empty set is
        // accepted.
        if (paramSet == null)
        {
            throw new IllegalArgumentException("paramSet is null");
        }
        _paramBuilder = ParameterSet.builder(paramSet);
    }


    /**
     * Adds a parameter to the collection.
     * 
     * @param newParam
     */
    protected final void addParameter(final IParameter<?> newParam)
    {
        // Every parameter goes through the one builder, and the next build() reflects it, so
        // getters and equality see the change at once.
        _paramBuilder.put(newParam);
    }


    @SuppressWarnings("unchecked")
    public <P> P getParameter(final Class<P> paramType)
    {
        // Unchecked cast to IParameter<?> to satisfy the builder's lookup signature
        Class<IParameter<?>> pt = (Class<IParameter<?>>) paramType;
        // A fresh set is built on every call, so the result is a snapshot of the current
        // parameters; a missing type gives the optional lookup's empty result.
        return (P) _paramBuilder.build().optionalParameter(pt);
    }


    public IParameterSet getAllParameters()
    {
        // Repeated calls build repeatedly; later addParameter calls change what the next call
        // returns.
        return _paramBuilder.build();
    }


    /**
     * Convenience method for class hierarchies allowing
     * subclasses to create fluent APIs.
     * 
     * @return this object
     */
    protected final T self()
    {
        // The cast is unchecked; it holds only when a subclass passes its own type as T.
        @SuppressWarnings("unchecked")
        T thiz = (T) this;
        return thiz;
    }


    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The hash follows the built parameter set, which changes on every addParameter, so an
        // instance used as a hash key must not be modified afterwards.
        result = prime * result + ((_paramBuilder == null) ? 0 : _paramBuilder.build().hashCode());
        return result;
    }


    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class comparison keeps a subclass with the same parameters from equalling its
        // parent, which keeps equals symmetric.
        if (this.getClass() != obj.getClass())
        {
            return false;
        }
        AbstractRedundancyCollection<?> other = (AbstractRedundancyCollection<?>) obj;
        IParameterSet thisParams = this.getAllParameters();
        IParameterSet otherParams = other.getAllParameters();

        // Equality rests on the parameter sets alone, matching hashCode.
        return thisParams.equals(otherParams);
    }


    @Override
    public String toString()
    {
        return getAllParameters().toString();
    }

}
