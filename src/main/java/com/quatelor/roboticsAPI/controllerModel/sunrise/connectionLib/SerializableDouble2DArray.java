/*
 * Holds a fixed-size grid of doubles that can be addressed by row and column or by a single
 * row-major index. The row and column counts set in the constructor give the byte length, the
 * four-entry dimension array and the element count. setValue replaces the grid with a row-by-row
 * copy of the caller's array, and clone builds an instance of the same size and fills it through
 * setValue.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.Locale;

/**
 * The Class SerializableDouble2DArray.
 */
public class SerializableDouble2DArray extends SerializableArray {
    private double[][] _value;

    /**
     * Both get and set with a single index divide by _dim2, so it must be nonzero for those calls.
     */
    private int _dim1 = 1;

    private int _dim2 = 1;

    /**
     * Instantiates a new serializable 2D double array.
     *
     * @param dim1 dim1 of the Array
     * @param dim2 dim2 of the Array
     */
    public SerializableDouble2DArray(int dim1, int dim2) {
        super(new SerializableDouble());
        this._dim1 = dim1;
        this._dim2 = dim2;
        // A new Java double array is filled with 0.0, so a new instance holds zeros until values
        // are set.
        this._value = new double[_dim1][_dim2];
    }

    @Override
    public int[] getDimensions() {
        // Four entries are reported, and the unused ones are set to 1: a 2 by 3 grid gives {2, 3,
        // 1, 1}.
        return new int[] { _dim1, _dim2, 1, 1 };
    }

    @Override
    public int getLength() {
        // Each double takes eight bytes, so a 2 by 3 grid is 48 bytes.
        return Double.BYTES * _dim1 * _dim2;
    }

    @Override
    public String toString() {
        int iMax = _value.length - 1;
        if (iMax == -1) {
            return "[]";
        }

        StringBuilder b = new StringBuilder();
        b.append('[');
        for (int i = 0; i < _dim1; i++) {
            b.append("[ ");
            for (int j = 0; j < _dim2; j++) {
                // Locale.ENGLISH keeps a dot as the decimal separator, so 1.5 prints as 1.5000
                // whatever the default locale is.
                b.append(String.format(Locale.ENGLISH, "%.4f", _value[i][j]));
                if (j < _dim2 - 1) {
                    b.append(", ");
                }
            }

            b.append("]");
            b.append("\n");
        }

        b.append("]\n");
        return b.toString();
    }

    @Override
    public MessageParameterType getParameterType() {
        return hasParameterNameSet() ? MessageParameterType.DOUBLE_ARRAY_NAMED : MessageParameterType.DOUBLE_ARRAY;
    }

    @Override
    public double[][] getValue() {
        return _value;
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        if ((value instanceof double[][]) == false) {
            throw new IllegalArgumentException("value is not a 2D double array");
        }
        // The outer array and each row are copied, so no array is shared with the caller.
        double[][] source = (double[][]) value;
        double[][] copy = new double[source.length][];
        for (int i = 0; i < source.length; i++) {
            copy[i] = source[i] == null ? null : source[i].clone();
        }
        _value = copy;
    }

    @Override
    public Double get(int index) {
        // Cells are counted row by row: with _dim2 = 3, index 7 maps to row 2, column 1.
        return _value[index / _dim2][index % _dim2];
    }

    public Double get(int index1, int index2) {
        return _value[index1][index2];
    }

    @Override
    public void set(int index, Object value) {
        // The cast unboxes into the cell, so a value that is not a Double throws
        // ClassCastException and null throws NullPointerException.
        _value[index / _dim2][index % _dim2] = (Double) value;
    }

    public void set(int index1, int index2, Object value) {
        _value[index1][index2] = (Double) value;
    }

    @Override
    public int size() {
        return _dim1 * _dim2;
    }

    @Override
    public ISerializableType clone() {
        SerializableDouble2DArray clone = new SerializableDouble2DArray(_dim1, _dim2);
        // Because it goes through setValue, the clone gets its own copy of every row.
        clone.setValue(_value);
        return clone;
    }
}
