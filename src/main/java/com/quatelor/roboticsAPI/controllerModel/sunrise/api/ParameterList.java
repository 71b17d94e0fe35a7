package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This maps each name to at most one parameter. Iteration order is whatever the concurrent map
 * yields, not insertion order.
 */
public final class ParameterList implements Iterable<Parameter<?>> {

    private static final String NAME_IS_NULL_MSG = "name is null";
    /**
     * ConcurrentHashMap rejects null keys and values. Parameter names are non-null by
     * construction, and add rejects a null parameter.
     */
    private final Map<String, Parameter<?>> _parameters = new ConcurrentHashMap<String, Parameter<?>>();

    //==========================================================================
    //
    // PUBLIC METHODS
    //
    //==========================================================================
    //
    // ADD PARAMETER (TYPE)
    //

    public <T> Parameter<T> addParameter(final Parameter<T> parameter) {
        if (parameter == null) {
            throw new IllegalArgumentException("parameter is null");
        }
        // For a duplicate name, the existing object is kept and only takes the new value, and the
        // passed parameter is not stored. The raw cast hands back the existing object as
        // Parameter<T> even if its original type argument differs.
        final Parameter p = _parameters.get(parameter.getName());
        if (p != null) {
            p.setValue(parameter.getValue());
            return (Parameter) p;
        } else {
            _parameters.put(parameter.getName(), parameter);
            return parameter;
        }
    }

    //==========================================================================
    //
    // ADD PARAMETER (TYPE, Object)
    //

    public <T> Parameter<T> addParameter(final String name, final T value) {
        // The Parameter is built first, so a null name or an invalid value throws before the list
        // changes.
        return addParameter(new Parameter<T>(name, value));
    }

    //==========================================================================
    //
    // PARAMETERS
    //
    //==========================================================================
    //
    // GET PARAMETER
    //

    /**
     * Returns the parameter with the given name.
     *
     * @param name
     *            The name of the parameter to return.
     * @return The parameter with the given name.
     * @throws IllegalArgumentException
     *             If <code>name</code> is <code>null</code> or no such
     *             parameter exists.
     */
    public Parameter<?> getParameter(final String name) {
        if (name == null) {
            throw new IllegalArgumentException(NAME_IS_NULL_MSG);
        }
        final Parameter<?> p = _parameters.get(name);
        if (p == null) {
            throw new IllegalArgumentException("No parameter with given name found: " + name);
        }
        return p;
    }

    //==========================================================================
    //
    // GET PARAMETER
    //

    /**
     * Returns the parameter with the given name.
     *
     * @param name
     *            The name of the parameter to return.
     * @return The parameter with the given name, or <code>null</code> if no
     *         such parameter exists
     * @throws IllegalArgumentException
     *             If <code>name</code> is <code>null</code>.
     */
    public Parameter<?> tryGetParameter(final String name) {
        if (name == null) {
            throw new IllegalArgumentException(NAME_IS_NULL_MSG);
        }
        // This returns null for an unknown name, unlike getParameter, which throws.
        return _parameters.get(name);
    }

    //==========================================================================
    //
    // REMOVE PARAMETER
    //

    /**
     * Removes the parameter with the given name.
     *
     * @param name
     *            The name of the parameter to remove.
     * @throws IllegalArgumentException
     *             If <code>name</code> is <code>null</code>.
     */
    public void removeParameter(final String name) {
        if (name == null) {
            throw new IllegalArgumentException(NAME_IS_NULL_MSG);
        }
        // Removing a name that is not present does nothing.
        _parameters.remove(name);
    }

    //==========================================================================
    //
    // OVERRIDDEN METHODS
    //
    //==========================================================================

    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder();
        for (Parameter<?> p : _parameters.values()) {
            // Each parameter goes on its own tab-indented line ending in CRLF. List-valued
            // parameters already contain inner newlines.
            s.append(String.format("\t%s\r\n", p));
        }
        return s.toString();
    }

    //==========================================================================
    //
    // GETTER
    //

    /**
     * Returns the number of parameters contained in this list.
     *
     * @return The number of parameters contained in this list.
     */
    public int size() {
        return _parameters.size();
    }

    //==========================================================================
    //
    // GETTER
    //

    @Override
    public Iterator<Parameter<?>> iterator() {
        // This is a live view of the map values. It does not throw ConcurrentModificationException
        // when the list changes during iteration.
        return _parameters.values().iterator();
    }

    //==========================================================================
    //
    // GETTER
    //

    /**
     * Check if a parameter with the given name is defined.
     *
     * @param aParameter
     *            The name of the parameter to check for.
     * @return <code>true</code> if and only if a parameter with the given name
     *         exists, otherwise <code>false</code>.
     * @throws IllegalArgumentException
     *             If <code>aParameter</code> is <code>null</code>.
     */
    public boolean hasParameter(final String aParameter) {

        if (aParameter == null) {
            throw new IllegalArgumentException("Specified parameter name is null");
        }

        return _parameters.containsKey(aParameter);
    }

}
