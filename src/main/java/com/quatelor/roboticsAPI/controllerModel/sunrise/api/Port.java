package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.expressions.IExpressionSegment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageParameterSerializer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableList;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.TypeIdentifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>Port</code> implements the interface <code>IExpressionSegment</code>.
 * <p>
 * {@link #getExpressionSegmentString} returns either the full name or just
 * the name of the port.
 * <p>
 * <code>Port</code> is base class of {@link InPort} and
 * {@link OutPort}.
 */
public abstract class Port implements IExpressionSegment {

    private static final Logger LOG = LoggerFactory.getLogger(Port.class);
    /**
     * Null means the port has no value. hasValue reports this, and getWrappedValue throws.
     */
    private ISerializableType _wrappedValue;
    private final String _name;
    private SPRComponent _sprComponent;
    private String _auxData;
    private boolean _isParameterized;

    //==========================================================================
    //
    // CONSTRUCTORS
    //
    //==========================================================================

    /**
     * Creates a port with the given name.
     *
     * @param name
     *            of the Port
     */
    public Port(final String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        _name = name;
    }

    /**
     * Protected constructor.
     *
     * @param name
     *            name
     * @param value
     *            value
     * @param isParameterized
     *            if the port is parameterized
     */
    protected Port(final String name, final SerializableType value, final boolean isParameterized) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        _name = name;

        // Parameterized ports accept only INTEGER, DOUBLE or BOOL types. value must be non-null
        // here, because its type identifier is read directly.
        if (isParameterized) {
            final TypeIdentifier paramType = value.getTypeIdentifier();
            if (paramType != TypeIdentifier.INTEGER && paramType != TypeIdentifier.DOUBLE
                    && paramType != TypeIdentifier.BOOL) {
                throw new IllegalArgumentException(
                        "Parameterized ports do not support " + "serializable type '" + value.getTypeIdentifier()
                                + "'.");
            } else if (value instanceof SerializableList) {
                // A list is refused even when its type identifier passes the check above.
                throw new IllegalArgumentException(
                        "Parameterized ports do not support " + "class type '" + SerializableList.class + "'.");
            }
        }
        // The flag is stored before the value. isParameterizedPort needs both the flag and a
        // value.
        _isParameterized = isParameterized;
        setInternalValue(value);
    }

    /**
     * Returns the port's name.
     *
     * @return The name.
     */
    public String getName() {
        return _name;
    }

    /**
     * Returns whether the port has a value.
     *
     * @return <code>true</code> if the port has a value, otherwise
     *         <code>false</code>.
     */
    public boolean hasValue() {
        if (_wrappedValue != null) {
            return true;
        }
        return false;
    }

    /**
     * @return the auxData
     */
    public String getAuxData() {
        return _auxData;
    }

    /**
     * @param auxData
     *            the auxData to set
     */
    public void setAuxData(final String auxData) {
        _auxData = auxData;
    }

    //==========================================================================
    //
    // GETTER
    //
    //==========================================================================

    /**
     * Returns the SPR component this port belongs to.
     *
     * @return the SPR component, or <code>null</code> if none is set
     */
    public SPRComponent getSPRComponent() {
        return _sprComponent;
    }

    /**
     * Returns the full name of this <code>Port</code>.
     *
     * @return A <code>String</code> containing the instance name of the parent
     *         component and the name of this <code>Port</code>, separated by a
     *         dot.
     */
    public String getFullName() {
        // This falls back to the bare name when there is no owner or the owner has no instance
        // name. For example, instance "ctrl" and port "out" give "ctrl.out".
        if (_sprComponent != null && _sprComponent.getInstanceName() != null) {
            return _sprComponent.getInstanceName() + "." + _name;
        } else {
            return _name;
        }
    }

    //==========================================================================
    //
    // PROTECTED METHODS
    //
    //==========================================================================

    /**
     * Returns the {@link ISerializableType} object for protected {@link OutPort#setValue} method.
     *
     * @param value
     *            object
     * @return Returns the {@link ISerializableType} object for protected {@link OutPort#setValue} method.
     */
    protected ISerializableType getSerializableType(final Object value) {
        // setInternalValue handles null itself, so this check only matters for other callers.
        if (value == null) {
            throw new IllegalArgumentException("Value of " + this + " is <code>null</code>.");
        }
        return MessageParameterSerializer.convert(value);
    }

    //==========================================================================
    //
    // PROTECTED METHODS
    //
    //==========================================================================

    /**
     * Sets the value of this <code>Port</code> to the given object.
     *
     * @param value
     *            The value to be set for this <code>Port</code>.
     */
    protected final void setInternalValue(final Object value) {
        // Overwriting an existing value is allowed and is only traced.
        if (_wrappedValue != null) {
            LOG.trace("value of port {} already set before.", this);
        }
        if (value == null) {
            _wrappedValue = null;
        } else {
            // A serializable wrapper is stored as given and replaces any earlier wrapper.
            if (value instanceof ISerializableType) {
                _wrappedValue = (ISerializableType) value;
            } else if (_wrappedValue == null || _wrappedValue.getValue().getClass() != value.getClass()) {
                _wrappedValue = getSerializableType(value);
            } else {
                _wrappedValue.setValue(value);
            }
        }
    }

    /**
     * @internal
     */
    void setSPRComponent(final SPRComponent parent) {
        _sprComponent = parent;
    }

    /**
     * @internal
     */
    public ISerializableType getWrappedValue() {
        // Callers that may run before a value is set should check hasValue first.
        if (_wrappedValue == null) {
            throw new IllegalStateException("Value of " + this + " is <code>null</code>.");
        }
        return _wrappedValue;
    }

    /**
     * Returns for <code>Port</code> either the name or the full name,
     * depending on the given tag.
     *
     * @param tag
     *            The tag of an expression. Is either <code>"FullName"</code> or
     *            <code>"Name"</code>.
     * @return The String expression.
     * @throws IllegalArgumentException
     *             If <code>tag</code> is <code>null</code> or an unknown tag.
     */
    @Override
    public String getExpressionSegmentString(final String tag) {
        if (tag == null) {
            throw new IllegalArgumentException("tag is null");
        }
        // Tags are compared exactly and case-sensitively. Only "FullName" and "Name" are accepted.
        if ("FullName".equals(tag)) {
            return getFullName();
        } else if ("Name".equals(tag)) {
            return getName();
        } else {
            throw new IllegalArgumentException("Unknown tag " + tag);
        }
    }

    /**
     * This compares class, name, and the owner's name and instance name. Value, aux data and the
     * parameterized flag are ignored. This does not override equals, so hash-based collections do
     * not use it.
     */
    public boolean isEqualTo(final Port other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        if (_name == null) {
            if (other._name != null)
                return false;
        } else if (!_name.equals(other._name))
            return false;
        if (_sprComponent == null) {
            if (other._sprComponent != null)
                return false;
        } else {
            if (other._sprComponent == null) {
                return false;
            }
            // The owner is matched by name and instance name rather than by identity, so two
            // distinct owners with the same names count as equal.
            if (!_sprComponent.getName().equals(other._sprComponent.getName())) {
                return false;
            }
            if (!_sprComponent.getInstanceName().equals(other._sprComponent.getInstanceName())) {
                return false;
            }
        }
        return true;
    }

    public boolean isParameterizedPort() {
        // This is true only while the port is flagged and holds a value. Setting the value to null
        // later makes it false.
        if (_isParameterized && _wrappedValue != null) {
            return true;
        } else {
            return false;
        }
    }

}
