package com.quatelor.roboticsAPI.params;

import java.util.Iterator;

/**
 * An immutable set of parameters holding primitives or object-values.<br>
 * Parameter sets allow to set up optional and mandatory parameters. They contain those parameter values that should not
 * be changed or drive already running motions. Parameter sets can be used to setup motions or to holds default values
 * for later used parameter sets.<br>
 * Using {@link Motion#setDefaults(IParameterSet)} will combine the installed default parameter set with the new
 * parameter sets provided with {@code execute},{@code activateCP}. <br>
 * Parameters of calls {@code execute},{@code activateCP} will always override the same parameters of the default
 * parameter set.<br>
 * Parameter sets can be combined using {@code combine}; the order determines which parameters will overwrite entries in
 * the other sets (first defaults).
 *
 */
public interface IParameterSet extends Iterable<IParameter<?>>
{

    /**
     * Name of this parameter set.
     *
     * @return name of this {@code IParameterSet}.
     */
    String name();

    /**
     * Looks up a parameter, similar to {@link #requiredParameter(Class)} except that a {@code null} will be returned if
     * the parameter is not available.
     *
     * @param clazz
     *            {@link IParameter} parameter type identifying the parameter or references a parameter set.
     * @return parameter object or {@code null} if the parameter could not be found.
     *
     * @throws NullPointerException
     *             in case clazz is null
     */
    <T extends IParameter<?>> T optionalParameter(Class<T> clazz);

    /**
     * Looks up a parameter value.
     *
     * @param clazz
     *            {@link IParameter} parameter type identifying the parameter or references a parameter set.
     * @param defaultValue
     *            A default value that may be specified if a request is made by the infrastructure for a required
     *            parameter that is not available. This value is given back as the result of this method only in that
     *            failure case.
     * @return {@code clazz}'s value or the given default if not available.
     *
     * @throws NullPointerException
     *             in case clazz is null
     */
    <V, W extends V, T extends IParameter<V>> V optionalValue(Class<T> clazz, W defaultValue);

    /**
     * Looks up a required parameter which describes functionality that must be included.
     *
     * @param clazz
     *            {@link IParameter} parameter type identifying the required parameter.
     * @return parameter object.
     * @throws RuntimeException
     *             if no such parameter exists.
     *
     * @throws NullPointerException
     *             in case clazz is null
     */
    <T extends IParameter<?>> T requiredParameter(Class<T> clazz);

    /**
     * Looks up a required parameter which describes functionality that must be included.
     *
     * @param clazz
     *            {@link IParameter} parameter type identifying the required parameter.
     * @return parameter value.
     * @throws RuntimeException
     *             if no such parameter exists.
     *
     * @throws NullPointerException
     *             in case clazz is null
     *
     */
    <V, T extends IParameter<V>> V requiredValue(Class<T> clazz);

    /**
     * Checks for existence of a parameter
     *
     * @param clazz
     *            {@link IParameter} parameter type identifying the required parameter.
     * @return {@code true} if a parameter exists with the identifying class.
     *
     * @throws NullPointerException
     *             in case clazz is null
     */
    <T extends IParameter<?>> boolean contains(Class<T> clazz);

    /**
     * Checks for emptiness.
     *
     * @return {@code true} if there are no parameters in this set.
     */
    boolean isEmpty();

    /**
     * Iterates over the parameters of this set.
     *
     * @return an iterator of {@link IParameter} parameter objects.
     */
    @Override
    Iterator<IParameter<?>> iterator();

    /**
     * Combines this parameter set with another parameter set. The other (given) parameter set will be applied after this
     * parameter set. Equal properties will be overwritten.
     *
     * @param other
     *            {@link IParameterSet} holding additional properties to be added.
     *
     * @return combined parameter set.
     *
     * @throws NullPointerException
     *             in case other is null
     */
    IParameterSet combine(IParameterSet other);


    /**
     * Returns the total number of parameters in this set.
     *
     * @return count of parameters.
     */
    int paramCount();
}
