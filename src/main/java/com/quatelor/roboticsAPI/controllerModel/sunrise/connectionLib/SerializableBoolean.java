package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * A boolean value for communication with the controller.
 * 
 */
public final class SerializableBoolean extends SerializableType {
    private Boolean _value;

    /**
     * Creates a new empty Serializable Boolean parameter with value <code>false</code>
     */
    public SerializableBoolean() {
        _value = false;
    }

    /**
     * Creates a new Serializable Boolean parameter with the given value
     * 
     * @param value
     *            is the value to be set for this Serializable Boolean parameter.
     */
    public SerializableBoolean(final boolean value) {
        _value = value;
    }

    @Override
    public void fromByteBuffer(final FastByteBuffer buffer, final int startIndex) {
        // any non-zero value is true
        _value = buffer.getInt(startIndex) != 0;
    }

    @Override
    public int toByteBuffer(final FastByteBuffer buffer, final int startIndex) {
        // boolean values are sent as 4-byte integers
        buffer.putInt(_value ? 1 : 0, startIndex);
        return getLength();
    }

    @Override
    public Boolean getValue() {
        return _value;
    }

    @Override
    public void setValue(final Object value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }

        if (value instanceof Boolean) {
            _value = (Boolean) value;
        }
        else if (value instanceof Integer) {
            // Integers map to true when non-zero. Values of any other type are ignored silently,
            // leaving the value unchanged.
            _value = (Integer) value != 0;
        }
    }

    @Override
    public MessageParameterType getParameterType() {
        // The boolean travels as an integer parameter type, matching its 4-byte integer encoding.
        return hasParameterNameSet() ? MessageParameterType.INTEGER_NAMED : MessageParameterType.INTEGER;
    }

    @Override
    public int getLength() {
        // constraint: boolean has length 4
        return 4;
    }

    @Override
    public TypeIdentifier getTypeIdentifier() {
        return TypeIdentifier.BOOL;
    }

    @Override
    public void fromString(String value) {
        // Any text other than a case-insensitive "true" gives false, and so does null.
        _value = Boolean.parseBoolean(value);
    }

    @Override
    public int[] getDimensions() {
        return new int[] { 1, 1, 1, 1 };
    }

    @Override
    public String toString() {
        return String.format("%b", _value);
    }

    @Override
    public ISerializableType clone() {
        // Wrapped in a new instance, so the copy does not share state with this one.
        return new SerializableBoolean(_value.booleanValue());
    }
}
