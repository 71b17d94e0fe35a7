package com.quatelor.roboticsAPI.params;

import java.util.Map;

/**
 * An immutable set of parameters holding primitives or object-values.<br>
 * Parameter sets allow to setup optional and mandatory parameters. They contain those parameter values that should not
 * be changed or drive already running motions. Parameter sets can be used to setup motions or to holds default values
 * for later used parameter sets.<br>
 * Using {@link Motion#setDefaults(IParameterSet)} will combine the installed default parameter set with the new
 * parameter sets provided with execute/activateCP. Parameters of calls {@code execute},{@code activateCP} will always
 * overwrite the same parameters of the default parameter set.<br>
 * Parameter sets can be combined with use of {@code combine}, the order determines, which parameters will overwrite
 * entries in the other set (first defaults).
 *
 */
public final class ParameterSet extends AbstractParameterSet
{

    ParameterSet(final String name, final Map<Class<? extends IParameter<?>>, IParameter<?>> params)
    {
        super(name, params);
    }

    /**
     * Returns a {@link ParameterSetBuilder} to incrementally build parameter sets.
     *
     * @return a new empty {@code ParameterSetBuilder}
     */
    public static ParameterSetBuilder builder()
    {
        return new ParameterSetBuilder();
    }

    /**
     * Returns a {@link ParameterSetBuilder} built by a given IParameterSet.
     *
     * @param pset
     *            a specific (cartesian or PTP) parameter set.
     * @return a new {@code ParameterSetBuilder} from the given parameter set.
     *
     * @throws NullPointerException
     *             in case {@code pset} is {@code null}.
     */
    public static ParameterSetBuilder builder(final IParameterSet pset)
    {
        return new ParameterSetBuilder(pset);
    }

    @Override
    protected IParameterSetBuilder<?> createBuilder()
    {
        return builder();
    }

    /**
     * Combines all parameter sets into one parameter set. Parameters of {@code primary} are kept; parameters of
     * {@code others} which are not already present are appended to the new {@code ParameterSet} in the given order.
     * {@code null} entries of {@code others} are skipped.
     *
     * @param primary
     *            primary parameter set.
     * @param others
     *            other parameter sets.
     * @return aggregated IParameterSet.
     */
    public static ParameterSet combine(final IParameterSet primary, final IParameterSet... others)
    {
        // Starting from primary makes its entries win; later sets only fill gaps, so earlier
        // entries in others beat later ones.
        final ParameterSetBuilder b = ParameterSet.builder(primary);

        for (IParameterSet ps : others)
        {
            // Null entries are skipped; a null primary is not guarded here.
            if(ps != null) {
                b.addMissingFrom(ps);
            }
        }
        return b.build();
    }

}
