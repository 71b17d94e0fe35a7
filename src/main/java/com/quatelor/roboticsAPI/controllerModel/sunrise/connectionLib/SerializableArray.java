package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

@SuppressWarnings("deprecation")
public abstract class SerializableArray extends SerializableType {
    /**
     * Each element is encoded through this single reused helper, so all elements share its type
     * and length.
     */
    private final ISerializableType _helperWrapper;

    @SuppressWarnings("deprecation")
    protected SerializableArray(final ISerializableType helperWrapper) {
        if (helperWrapper == null) {
            throw new IllegalArgumentException("helperWrapper is null");
        }

        _helperWrapper = helperWrapper;
    }

    /**
     * Returns the virtual size of this array
     * 
     * @return the virtual size of this array
     */
    public abstract int size();

    /**
     * Fills in a value at the given index, which must not violate size.<br>
     * If the value does not fit in the point's size and if its format differs from the internally
     * managed value's format
     * an IllegalArgumentException is thrown
     * 
     * @param index
     *            the poition where the value must be set
     * @param value
     *            the value to be set into this SerializableArray
     * 
     * @throws IllegalArgumentException
     *             if the value is null
     */
    public abstract void set(final int index, final Object value);

    /**
     * Returns the value of the array element at the given index
     * 
     * @param index
     *            the index to get
     * 
     * @return the internal representation of the array value
     */
    public abstract Object get(final int index);

    @SuppressWarnings("deprecation")
    @Override
    public int[] getDimensions() {
        // The four-entry dimensions array mirrors the scalar types: the element count, then three
        // 1s.
        return new int[] { size(), 1, 1, 1 };
    }

    @Override
    public int getLength() {
        // For example, 6 elements through an 8-byte helper give a length of 48.
        return size() * _helperWrapper.getLength();
    }

    @Override
    public TypeIdentifier getTypeIdentifier() {
        return _helperWrapper.getTypeIdentifier();
    }

    @Override
    public void fromString(String value) {
        // this is a syntax error because the string representation of an array can be interpreted in
        // many ways
        throw new IllegalStateException("unsupported");
    }

    @Override
    public void fromByteBuffer(final FastByteBuffer buffer, final int startIndex) {
        // data is delivered from server with row major order, so we fill the buffer with row major
        // cast
        int index = startIndex;
        // Each element is decoded into the helper and then read back out, so set must store the
        // value rather than a reference to the helper.
        for (int i = 0; i < size(); i++) {
            _helperWrapper.fromByteBuffer(buffer, index);
            index += _helperWrapper.getLength();

            set(i, _helperWrapper.getValue());
        }
    }

    @Override
    public int toByteBuffer(final FastByteBuffer buffer, final int startIndex) {
        int index = startIndex;
        for (int i = 0; i < size(); i++) {
            _helperWrapper.setValue(get(i));

            // write data into buffer
            _helperWrapper.toByteBuffer(buffer, index);
            index += _helperWrapper.getLength();
        }

        // Returns the total encoded length, not the last index written.
        return getLength();
    }

    /**
     * Splits the given string
     * 
     * @param valueIn
     *            the value to split
     * 
     * @return the split strings
     * 
     * @throws IllegalArgumentException
     *             if the value is null
     */
    protected static String[] split(final String valueIn) {
        if (valueIn == null) {
            throw new IllegalArgumentException("value is null");
        }

        String value = valueIn;

        // get rid of matrix notation if exists
        value = value.replace("[", "");
        value = value.replace("]", "");

        // get into valid "columns" notation
        value = value.replace(";", " ");
        // For example, "[1,2;3 4]" becomes "1 2 3 4" and then splits into four tokens.
        value = value.replace(",", " ");

        // get into one single whitespace notation
        value = value.trim();

        // Trimming first avoids a leading empty token. An input of only brackets or spaces still
        // yields one empty string.
        return value.split(" +");
    }

    @Override
    public abstract MessageParameterType getParameterType();
}
