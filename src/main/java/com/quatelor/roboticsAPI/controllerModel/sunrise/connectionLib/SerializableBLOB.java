package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Implements a byte parameter type for binary large objects (BLOB)
 */
public final class SerializableBLOB extends SerializableType {
    /**
     * Maximum printed bytes
     */
    private static final int CAP_AFTER_BYTES = 8;
    /**
     * Beyond 16 bytes per line a newline is inserted, unless that byte is the last one.
     */
    private static final int MAX_BYTES_BEFORE_LINE_BREAK = 16;
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    private byte[] _value;

    /**
     * Creates a new empty SerializableBLOB
     */
    public SerializableBLOB() {
        // An empty BLOB has length 0 and writes nothing.
        _value = new byte[] {};
    }

    /**
     * Creates a new SerializableBLOB object initialized with the value of <code>value</code> and
     * <code>length</code>.
     * 
     * @param value
     *            is the actual value.
     * @param length
     *            is the maximum length of value.
     * 
     * @throws IllegalArgumentException
     *             if the value is null or value's length is greater than given length
     */
    public SerializableBLOB(final byte[] value, final int length) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        else if (value.length > length) {
            throw new IllegalArgumentException("given length must be greater or equal than value length");
        }

        // The array is padded with zeros up to the given length. For example, 3 bytes with a
        // length of 8 keep 5 trailing zeros.
        _value = new byte[length];
        System.arraycopy(value, 0, _value, 0, value.length);
    }

    /**
     * Creates a new SerializableBLOB object initialized with the value.
     * 
     * @param value
     *            is the actual value and it's length i.e. the length of this SerializableBLOB.
     * 
     * @throws IllegalArgumentException
     *             if the value is null
     */
    public SerializableBLOB(final byte[] value) {
        // A null value throws a NullPointerException here before the explicit null check is
        // reached.
        this(value, value.length);
    }

    @Override
    public void setValue(final Object value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        else if (!(value instanceof byte[])) {
            throw new IllegalArgumentException("value is not a byte array");
        }

        // the given array replaces the current value
        _value = ((byte[]) value).clone();
    }

    @Override
    public void fromByteBuffer(final FastByteBuffer buffer, final int startIndex) {
        // Reads exactly the current length, so the size must be set before decoding.
        buffer.get(_value, startIndex);
    }

    @Override
    public int toByteBuffer(final FastByteBuffer buffer, final int startIndex) {
        buffer.put(_value, startIndex);

        return getLength();
    }

    @Override
    public byte[] getValue() {
        if (_value == null) {
            return null;
        }
        else {
            return _value.clone();
        }
    }

    @Override
    public MessageParameterType getParameterType() {
        return hasParameterNameSet() ? MessageParameterType.BLOB_NAMED : MessageParameterType.BLOB;
    }

    @Override
    public int getLength() {
        return _value.length;
    }

    @Override
    public TypeIdentifier getTypeIdentifier() {
        // the value is typeless
        return TypeIdentifier.UNKNOWN;
    }

    @Override
    public int[] getDimensions() {
        return new int[] { _value.length, 1, 1, 1 };
    }

    @Override
    public String toString() {
        return hexify(_value, CAP_AFTER_BYTES);
    }

    /**
     * String representation of contained value without abbrevation
     * 
     * @return full string representation of contained value
     */
    public String toStringFull() {
        return hexify(_value, _value.length);
    }

    @Override
    public void fromString(String value) {
        throw new IllegalStateException("Deserializing a BLOB out of a string is not supported");
    }

    /**
     * Hexify a byte array.
     * 
     * @return an Hex represented String
     */
    private static String hexify(final byte[] data, final int lengthToPrint) {
        if (data == null) {
            return "null";
        }

        StringBuilder out = new StringBuilder();

        out.append(String.format("%4d", data.length));
        out.append(" bytes: ");
        int n = 0;
        final int cappedLength = Math.min(data.length, lengthToPrint);
        for (int i = 0; i < cappedLength; ++i) {
            if (n > 0) {
                out.append(' ');
            }
            // For example, the byte 0xA5 prints as "A5". The mask drops sign bits that the shift
            // carries in from negative bytes.
            out.append(HEX_CHARS[data[i] >> 4 & 0x0F]);
            out.append(HEX_CHARS[data[i] & 0x0F]);
            if (++n == MAX_BYTES_BEFORE_LINE_BREAK && i != data.length - 1) {
                out.append('\n');
                n = 0;
            }
        }
        if (cappedLength < data.length) {
            // The marker shows the output was capped. toString prints at most 8 bytes.
            out.append(" ...");
        }

        return out.toString();
    }

    @Override
    public ISerializableType clone() {
        return new SerializableBLOB(_value);
    }

    /**
     * Creates SerializableBLOB from a 64-bit long number.
     * 
     * @param value
     *            Has 64-bits
     * 
     * @return the SerializableBLOB
     */
    public static SerializableBLOB createFromLongInteger(final long value) {
        byte[] buffer = new byte[8];

        // native byte order in parameter domain
        // byte order on controller system is little endian
        buffer[7] = (byte) ((value & 0xff00000000000000L) >> 56);
        buffer[6] = (byte) ((value & 0x00ff000000000000L) >> 48);
        buffer[5] = (byte) ((value & 0x0000ff0000000000L) >> 40);
        buffer[4] = (byte) ((value & 0x000000ff00000000L) >> 32);
        buffer[3] = (byte) ((value & 0x00000000ff000000L) >> 24);
        buffer[2] = (byte) ((value & 0x0000000000ff0000L) >> 16);
        buffer[1] = (byte) ((value & 0x000000000000ff00L) >> 8);
        buffer[0] = (byte) ((value & 0x00000000000000ffL));

        return new SerializableBLOB(buffer);
    }

    /**
     * Returns the 64-bit long integer value (only for 8 bytes)
     * 
     * @return the 64-bit long integer value
     */
    public long longValue() {
        // Only an 8-byte BLOB converts. Reading back reverses createFromLongInteger.
        if (_value.length != 8) {
            throw new IllegalStateException("BLOB does not contain 64 bits");
        }

        // native byte order in parameter domain
        // byte order on controller system is little endian
        long value = ((long) (_value[7] & 0xFF) << 56)
            | ((long) (_value[6] & 0xFF) << 48)
            | ((long) (_value[5] & 0xFF) << 40)
            | ((long) (_value[4] & 0xFF) << 32)
            | ((long) (_value[3] & 0xFF) << 24)
            | ((long) (_value[2] & 0xFF) << 16)
            | ((long) (_value[1] & 0xFF) << 8)
            | ((_value[0] & 0xFF));

        return value;
    }
}
