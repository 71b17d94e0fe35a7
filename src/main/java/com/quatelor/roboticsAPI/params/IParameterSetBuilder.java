package com.quatelor.roboticsAPI.params;

/**
 * Builder to incrementally create a parameter set.
 *
 * @param <T>
 *            builder type of a specialised parameter set.
 */
public interface IParameterSetBuilder<T extends IParameterSetBuilder<?>>
{

    /**
     * Sets the name of the parameter set to build.<br>
     * Setting the name is optional; by default a name will be generated for each instance of {@link IParameterSet}
     * until a name is set. The name is used for traces and log files, only.<br>
     * The way, names are generated is undefined and may only be used for displaying them.
     *
     * @param name
     *            name to use.
     * @return reference of it's self to provide builder-style.
     */
    T name(String name);

    /**
     * Adds a parameter to this set, overriding the same parameter in another parameter set.
     *
     * @param <P>
     *            type of parameter to add.
     * @param parameter
     *            parameter object instance holding the value.
     * @return reference of it's self to provide builder-style.
     */
    <P extends IParameter<?>> T put(final P parameter);

    /**
     * Copies all parameters of a given set to the receiver parameter set. All parameters in this builder will be
     * overridden.
     *
     * @param pset
     *            {@link IParameterSet} object holding the parameters to be copied.
     * @return reference of it's self to provide builder-style.
     */
    T put(final IParameterSet pset);

    /**
     * Removes a parameter with the given type from the builder.
     *
     * @param type
     *            type of the parameter to be removed.
     * @return reference of it's self to provide builder-style.
     */
    T remove(final Class<? extends IParameter<?>> type);

    /**
     * Adds all parameters that are not already present of a given set to the receiver parameter set. This method
     * facilitates that execution modes can use specified parameters or the default parameter but does not take
     * precedent by overwriting the properties of the current set. A use case of this function is combining default
     * parameter sets with those of a parameter set given to a move command.
     *
     * @param pset
     *            {@link IParameterSet} object holding the parameters to be added.
     * @return reference of it's self to provide builder-style.
     */
    T addMissingFrom(final IParameterSet pset);

    /**
     * Creates a parameter set with the parameters added before.
     *
     * @return immutable parameter set to assign to a motion execution.
     */
    IParameterSet build();

}
