package com.quatelor.roboticsAPI.params;

import java.util.Collections;

/**
 * Builder which allows to incrementally build an immutable parameter set.
 */
public final class ParameterSetBuilder extends AbstractParameterSetBuilder<ParameterSetBuilder>
{
    /**
     * A shared immutable empty set is returned for every empty build, so empty results may be the
     * same instance.
     */
    private static final ParameterSet EMPTY_SET = new ParameterSet(null,
            Collections.<Class<? extends IParameter<?>>, IParameter<?>> emptyMap());

    public ParameterSetBuilder()
    {
        // Default constructor, nothing to do here
    }

    public ParameterSetBuilder(final IParameterSet pset)
    {
        super(pset);
    }

    @Override
    public ParameterSet build()
    {
        // With no parameters the generated or given name is dropped and the shared EMPTY_SET with
        // a null name is returned.
        return isEmpty() ? EMPTY_SET : new ParameterSet(name(), parameters());
    }
}
