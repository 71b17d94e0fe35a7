package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageParameterSerializer;

import java.util.List;

/**
 * Parameter of a module
 *
 * @param <T>
 *            Type of the parameter's value
 */
public final class Parameter<T> {

    //==========================================================================
    //
    // MEMBERS
    //
    //==========================================================================

    private final String _name;
    /**
     * This is never null once construction succeeds, because setValue rejects null.
     */
    private T _value;

    //==========================================================================
    //
    // PUBLIC METHODS
    //
    //==========================================================================

    /**
     * Creates a new parameter.
     *
     * @param name
     *            The name of the parameter.
     * @param value
     *            The value of the parameter.
     * @throws IllegalArgumentException
     *             If <code>name</code> is <code>null</code>.
     */
    public Parameter(final String name, final T value) {
        // A null name is rejected. The name is final, and ParameterList uses it as the key.
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        _name = name;
        // The value goes through setValue, so the constructor rejects the same values that a later
        // set would.
        setValue(value);
    }

    //==========================================================================
    //
    // GETTER
    //
    //==========================================================================

    /**
     * Returns the name of the parameter.
     *
     * @return The name of the parameter.
     */
    public String getName() {
        return _name;
    }

    //==========================================================================
    //
    // PRIVATE METHODS
    //
    //==========================================================================

    private void validate(final T value) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter \"" + _name + "\": value is null");
        }
        try {
            // The converted result is discarded. The call only checks that the serializer accepts
            // the value. On failure, the message is prefixed with the parameter name and the cause
            // is kept.
            MessageParameterSerializer.convert(value);
        } catch (final IllegalArgumentException ex) {
            throw new IllegalArgumentException("Parameter \"" + _name + "\": " + ex.getMessage(), ex);
        }
    }

    //==========================================================================
    //
    // SETTER
    //
    //==========================================================================

    /**
     * Sets the value of the parameter.
     *
     * @param value
     *            The value of the parameter.
     * @throws IllegalArgumentException
     *             If <code>value</code> is <code>null</code> or cannot be
     *             converted by the serializer.
     */
    public void setValue(final T value) {
        // Validation runs before the assignment, so a rejected value leaves the previous value in
        // place.
        validate(value);
        _value = value;
    }

    //==========================================================================
    //
    // GETTER
    //
    //==========================================================================

    /**
     * Returns the value of the parameter.
     *
     * @return The value of the parameter.
     */
    public T getValue() {
        return _value;
    }

    //==========================================================================
    //
    // OVERRIDDEN METHODS
    //
    //==========================================================================

    @Override
    public String toString() {
        // A list value prints one line per element, each tagged with the parameter name. An empty
        // list gives an empty string.
        if (_value instanceof List) {
            final StringBuilder sb = new StringBuilder();
            for (Object t : (List) _value) {
                sb.append("Param(" + _name + "; " + MessageParameterSerializer.convert(t).toString() + ")\n");
            }
            return sb.toString();
        } else {
            return "Param(" + _name + "; " + MessageParameterSerializer.convert(_value).toString() + ")";
        }
    }
}
