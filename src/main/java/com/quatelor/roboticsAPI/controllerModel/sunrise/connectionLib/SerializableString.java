/*
 * Holds a string together with its UTF-8 bytes and a byte length that counts one trailing zero
 * terminator. Every way of setting the value goes through setValueInternal, which keeps these
 * three fields in step. toByteBuffer writes the cached bytes and then the zero.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.nio.charset.Charset;

/**
 * The Class SerializableString.
 */
public final class SerializableString extends SerializableType {
    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    private String _value;

    private int _length;

    private byte[] _bytes;

    /**
     * Instantiates a new serializable string.
     */
    public SerializableString() {
        // The empty string still takes one byte for the terminator, so getLength returns 1.
        setValueInternal("");
    }

    /**
     * Instantiates a new serializable string.
     *
     * @param value
     *            the value of the string to be initialized with
     */
    public SerializableString(String value) {
        setValue(value);
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        setValueInternal((String) value);
    }

    private void setValueInternal(String value) {
        this._value = value;
        _bytes = _value.getBytes(CHARSET_UTF8);
        // "abc" gives 4, and "é", which is two UTF-8 bytes, gives 3.
        this._length = _bytes.length + 1; // 1 for null-terminator
    }

    @Override
    public void fromByteBuffer(FastByteBuffer buffer, int startIndex) {
        setValueInternal(buffer.getString(startIndex));
    }

    @Override
    public int toByteBuffer(FastByteBuffer buffer, int startIndex) {
        buffer.put(_bytes, startIndex);
        // The terminator is written right after the text bytes: for "abc" it goes at startIndex +
        // 3.
        buffer.put((byte) 0, startIndex + _length - 1); // 1 for
        // null-terminator
        return _length;

    }

    @Override
    public String getValue() {
        return _value;
    }

    @Override
    public MessageParameterType getParameterType() {
        return hasParameterNameSet() ? MessageParameterType.STRING_NAMED : MessageParameterType.STRING;
    }

    @Override
    public int getLength() {
        return _length;
    }

    @Override
    public void fromString(String valueIn) {
        // remove escaped "\0" terminators from the text
        String value = valueIn.replace("\\0", "");
        // turn escaped "\n" sequences into real line breaks
        value = value.replace("\\n", "\n");
        // After the replacements above, the text a\nb\0, written with literal backslashes, becomes
        // a, a real line break and b, and then gets new bytes and a new length.
        setValueInternal(value);
    }

    @Override
    public TypeIdentifier getTypeIdentifier() {
        return TypeIdentifier.STRING;
    }

    @Override
    public int[] getDimensions() {
        // The first dimension is the byte count including the terminator, not the number of
        // characters.
        return new int[] { _length, 1, 1, 1 };
    }

    @Override
    public String toString() {
        return _value;
    }

    @Override
    public ISerializableType clone() {
        return new SerializableString(_value);
    }
}
