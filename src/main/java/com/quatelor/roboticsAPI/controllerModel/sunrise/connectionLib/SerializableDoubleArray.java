package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;

import java.util.Locale;

/**
 * The Class SerializableDoubleArray.
 */
public class SerializableDoubleArray extends SerializableArray {
    private double[] _value;

    /**
     * Creates a new {@link SerializableDoubleArray} with given length.
     *
     * @param length
     *            The length of the array.
     */
    public SerializableDoubleArray(int length) {
        this(new double[length]);
    }

    /**
     * Instantiates a new {@link SerializableDoubleArray} with given value.
     *
     * @param value
     *            The value of the {@link SerializableDoubleArray}
     */
    public SerializableDoubleArray(double[] value) {
        super(new SerializableDouble());
        // The given array is kept as is, not copied, so later changes by the caller show through.
        this._value = value;
    }

    /**
     * Instantiates a new {@link SerializableDoubleArray} with given value.
     *
     * @param vector
     *            The vector3D object which will be saved in the
     *            {@link SerializableDoubleArray}
     */
    public SerializableDoubleArray(Vector vector) {
        this(new double[] { vector.getX(), vector.getY(), vector.getZ() });
    }

    /**
     * Instantiates a new {@link SerializableDoubleArray} with given value.
     *
     * @param inertia
     *            The inertia object which will be saved in the
     *            {@link SerializableDoubleArray}
     */
    public SerializableDoubleArray(Inertia inertia) {
        this(new double[] { inertia.getJX(), inertia.getJY(), inertia.getJZ() });
    }

    @Override
    public MessageParameterType getParameterType() {
        return hasParameterNameSet() ? MessageParameterType.DOUBLE_ARRAY_NAMED : MessageParameterType.DOUBLE_ARRAY;
    }

    @Override
    public void fromString(String value) {
        // Each part is trimmed before parsing, so spaces around the separators are allowed; a part
        // that is not a number throws NumberFormatException.
        String[] vals = split(value);
        this._value = new double[vals.length];
        for (int i = 0; i < vals.length; i++) {
            _value[i] = Double.valueOf(vals[i].trim());
        }
    }

    @Override
    public double[] getValue() {
        return _value;
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        if ((value instanceof double[]) == false) {
            throw new IllegalArgumentException("value is not a double array");
        }
        _value = ((double[]) value).clone();
    }

    @Override
    public SerializableDoubleArray clone() {
        // The parameter name is carried over only when one is set, because setParameterName
        // rejects null.
        SerializableDoubleArray newArray = new SerializableDoubleArray(_value.clone());
        if (getParameterName() != null) {
            newArray.setParameterName(getParameterName());
        }
        return newArray;
    }

    @Override
    public String toString() {
        int iMax = _value.length - 1;
        if (iMax == -1) {
            return "[]";
        }

        StringBuilder b = new StringBuilder();
        b.append('[');
        // The loop ends through the return at the last index, so no separator follows the last
        // value.
        for (int i = 0;; i++) {
            b.append(String.format(Locale.ENGLISH, "%.4f", _value[i]));
            if (i == iMax) {
                return b.append(']').toString();
            }
            b.append(", ");
        }
    }

    @Override
    public Double get(int index) {
        return _value[index];
    }

    @Override
    public void set(int index, Object value) {
        _value[index] = (Double) value;
    }

    @Override
    public int size() {
        return _value.length;
    }
}
