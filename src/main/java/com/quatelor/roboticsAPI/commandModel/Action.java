package com.quatelor.roboticsAPI.commandModel;

import com.quatelor.roboticsAPI.params.IParameter;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.IParameterSetBuilder;
import com.quatelor.roboticsAPI.params.ParameterSet;

/**
 * This is the base implementation of {@link IAction}
 */
public abstract class Action<T extends Action<T>> implements IAction
{

    /**
     * The builder keeps the parameters as they are added; getParams builds a fresh set from its
     * current contents.
     */
    private IParameterSetBuilder<?> _paramBuilder;


    protected Action()
    {
        // Each action starts with its own empty builder.
        _paramBuilder = ParameterSet.builder();
    }


    protected Action(IParameterSetBuilder<?> paramBuilder)
    {
        _paramBuilder = paramBuilder;
    }


    /**
     * Safe only if subclasses pass their own type as T, as in class Foo extends Action<Foo>.
     * Otherwise the fluent return fails with a ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    protected final T self()
    {
        return (T)this;
    }


    /**
     * Retrieves the {@link IParameterSet} currently assigned to this
     * {@code IParameterized} instance.
     * 
     * @return The {@code IParameterSet}.
     */
    @Override
    public final IParameterSet getParams()
    {
        // Parameters added after this call are not in the returned set, so call it again after
        // changes.
        return _paramBuilder.build();
    }


    /**
     * Adds a new {@link IParameter} or {@link IParameterSet} to this
     * {@code IParameterized}. The {@code IParameter} will be available via the
     * method {@code getParams()}.
     * 
     * @param params
     *            The new params to add.
     * @return this instance.
     */
    public final T addParams(IParameterSet params)
    {
        // Returns self() so calls can be chained on the concrete subclass type.
        _paramBuilder.put(params);
        return self();
    }


    /**
     * Adds a new {@link IParameter} to this {@code IParameterized}. The
     * {@code IParameter} will be available via the method {@code getParams()}.
     * 
     * @param newParam
     *            The new parameter to add.
     */
    protected final void addParameter(IParameter<?> newParam)
    {
        _paramBuilder.put(newParam);
    }


    /**
     * Removes a {@link IParameter} from this {@code IParameterized}. The
     * {@code IParameter} will no longer be available via the method
     * {@code getParams()}.
     * 
     * @param param
     *            The parameter to remove, given by its {@code Class} as typed
     *            by its superclass {@code IParameter}. <b>Attention</b>: Do not
     *            pass the class of the type {@code IParameter<T>}, but the
     *            interface above. This is necessary to get a unique key for
     *            this parameter, also in case of subclasses
     */
    public final void removeParameter(Class<? extends IParameter<?>> param)
    {
        // The parameter interface class is the builder key; a concrete subclass key would not
        // match the stored entry.
        _paramBuilder.remove(param);
    }
}
