/*
 * Wraps one int as a four-byte serializable scalar that is read from and written to a
 * FastByteBuffer at an offset the caller gives, or parsed from text.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * The Class SerializableInteger.
 */
public final class SerializableInteger extends SerializableType {
    private Integer _value;

    /**
     * Instantiates a new serializable integer.
     */
    public SerializableInteger() {
        _value = 0;
    }

    /**
     * Instantiates a new serializable integer.
     *
     * @param value
     *            the value
     */
    public SerializableInteger(int value) {
        _value = value;
    }

    @Override
    public void fromByteBuffer(FastByteBuffer buffer, int startIndex) {
        _value = buffer.getInt(startIndex);
    }

    @Override
    public int toByteBuffer(FastByteBuffer buffer, int startIndex) {
        buffer.putInt(_value, startIndex);
        // Returns the number of bytes written, always four, so a container can add it to its
        // running offset.
        return getLength();
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        // A value that is not an Integer fails the cast with ClassCastException.
        _value = (Integer) value;
    }

    @Override
    public MessageParameterType getParameterType() {
        return hasParameterNameSet() ? MessageParameterType.INTEGER_NAMED : MessageParameterType.INTEGER;
    }

    @Override
    public int getLength() {
        return Integer.BYTES;
    }

    @Override
    public TypeIdentifier getTypeIdentifier() {
        return TypeIdentifier.INTEGER;
    }

    @Override
    public void fromString(String value) {
        // Integer.parseInt throws NumberFormatException on text such as "1.5" or " 7", and the old
        // value stays in place.
        _value = Integer.parseInt(value);
    }

    @Override
    public int[] getDimensions() {
        // A scalar reports 1 in all four dimension slots.
        return new int[] { 1, 1, 1, 1 };
    }

    @Override
    public String toString() {
        return String.format("%d", _value);
    }

    @Override
    public ISerializableType clone() {
        return new SerializableInteger(_value);
    }

}
