/*
 * Holds one 64-bit double parameter that is read from and written to a FastByteBuffer at a
 * caller-given offset, always taking 8 bytes, and tagged as a named or unnamed double depending on
 * whether a parameter name is set.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.Locale;

/**
 * Implements a 64bit double precision parameter type
 */
public final class SerializableDouble extends SerializableType {
    private Double _value;

    /**
     * Creates a new empty SerializableDouble.
     */
    public SerializableDouble() {
        _value = 0.0;
    }

    /**
     * Creates a new SerializableDouble initialized with the given value.
     * 
     * @param value
     *            is the actual double value.
     */
    public SerializableDouble(final double value) {
        _value = value;
    }

    @Override
    public void fromByteBuffer(final FastByteBuffer buffer, final int startIndex) {
        _value = buffer.getDouble(startIndex);
    }

    @Override
    public int toByteBuffer(final FastByteBuffer buffer, final int startIndex) {
        buffer.putDouble(_value, startIndex);

        // Returning the fixed length lets callers advance their write index by 8 after each value.
        return getLength();
    }

    @Override
    public Double getValue() {
        return _value;
    }

    @Override
    public void setValue(final Object value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }

        // Integers are widened here; any other non-Double object fails the cast with a
        // ClassCastException.
        if (value instanceof Integer) {
            _value = ((Integer) value).doubleValue();
        }
        else {
            _value = (Double) value;
        }
    }

    @Override
    public MessageParameterType getParameterType() {
        return hasParameterNameSet() ? MessageParameterType.DOUBLE_NAMED : MessageParameterType.DOUBLE;
    }

    @Override
    public int getLength() {
        return 8;
    }

    @Override
    public TypeIdentifier getTypeIdentifier() {
        return TypeIdentifier.DOUBLE;
    }

    @Override
    public void fromString(String value) {
        // Double.parseDouble accepts forms such as "1.5", "-2e3" or "NaN".
        _value = Double.parseDouble(value);
    }

    @Override
    public int[] getDimensions() {
        return new int[] { 1, 1, 1, 1 };
    }

    @Override
    public String toString() {
        if (_value == null) {
            return "null";
        }
        else {
            // The English locale keeps a dot as decimal separator, and the raw bits show the exact
            // stored value, e.g. 1.0 prints "1.00000 (0x3FF0000000000000)".
            return String.format(Locale.ENGLISH, "%g (0x%016X)", _value, Double.doubleToRawLongBits(_value));
        }
    }

    @Override
    public ISerializableType clone() {
        return new SerializableDouble(_value.doubleValue());
    }

}
