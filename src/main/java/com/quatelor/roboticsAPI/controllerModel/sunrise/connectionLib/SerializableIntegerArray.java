/*
 * Holds an int array as a serializable array whose elements are SerializableInteger values, filled
 * from text or from a caller's array. The constructors and setValue store a clone of the given
 * array. getValue returns the stored array itself, so changes made through it or through set reach
 * this instance.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.Arrays;

/**
 * The Class SerializableIntegerArray.
 */
public final class SerializableIntegerArray extends SerializableArray {
    private int[] _value;

    public SerializableIntegerArray(int length) {
        this(new int[length]);
    }

    /**
     * Instantiates a new serializable integer array.
     *
     * @param value
     *            The initial content of the array
     */
    public SerializableIntegerArray(int[] value) {
        super(new SerializableInteger());
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        // Because the array is cloned, later changes to the caller's array do not affect this
        // instance.
        _value = value.clone();
    }

    @Override
    public MessageParameterType getParameterType() {
        return hasParameterNameSet() ? MessageParameterType.INTEGER_ARRAY_NAMED : MessageParameterType.INTEGER_ARRAY;
    }

    @Override
    public void fromString(String value) {
        String[] vals = split(value);
        // The new array is stored before parsing starts, so if Integer.valueOf rejects a piece,
        // the array is left partly filled.
        this._value = new int[vals.length];
        for (int i = 0; i < vals.length; i++) {
            _value[i] = Integer.valueOf(vals[i].trim());
        }
    }

    /**
     * Create a new {@link SerializableIntegerArray} initialized with the given
     * values.
     *
     * @param values
     *            The initial contents of the array.
     * @return The new initialized array.
     */
    public static SerializableIntegerArray fromValues(int... values) {
        // fromValues(1, 2, 3) gives a three-element array, and the constructor copies the varargs
        // array.
        return new SerializableIntegerArray(values);
    }

    @Override
    public int[] getValue() {
        return _value;
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        if (!(value instanceof int[])) {
            throw new IllegalArgumentException("value is not an integer array");
        }
        _value = ((int[]) value).clone();
    }

    @Override
    public SerializableIntegerArray clone() {
        return new SerializableIntegerArray(_value.clone());
    }

    @Override
    public String toString() {
        // Prints as "[1, 2, 3]", or "[]" when the array is empty.
        return Arrays.toString(_value);

    }

    @Override
    public Integer get(int index) {
        return _value[index];
    }

    @Override
    public void set(int index, Object value) {
        // A null value throws NullPointerException when unboxed, and a value that is not an
        // Integer throws ClassCastException.
        _value[index] = (Integer) value;

    }

    @Override
    public int size() {
        return _value.length;
    }
}
