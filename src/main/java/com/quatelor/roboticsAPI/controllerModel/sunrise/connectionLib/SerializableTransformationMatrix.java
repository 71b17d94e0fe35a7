/*
 * Serializes a rigid transformation as twelve doubles that form a 3 by 4 matrix stored row by row,
 * where each row holds three rotation entries and then one translation component. toByteBuffer
 * writes this layout from the rotation matrix and the translation vector. fromByteBuffer reads the
 * same twelve values back and rebuilds the transformation row first. The type reports double
 * elements, dimensions of 3 by 4 and a fixed length of 96 bytes.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Matrix;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

/**
 * The Class SerializableTransformationMatrix.
 */
public final class SerializableTransformationMatrix extends SerializableType {
    private MatrixTransformation _value;

    /**
     * Three rows of four doubles.
     */
    private static final int ELEMENTS_NUMBER = 12;

    /**
     * Instantiates a new {@link SerializableTransformationMatrix}.
     */
    public SerializableTransformationMatrix() {
        // Until a value is set, the value is the identity transformation.
        _value = MatrixTransformation.IDENTITY;
    }

    /**
     * Instantiates a new {@link SerializableTransformationMatrix} initialized
     * with the transformation given by parameter.
     *
     * @param value
     *            a initialized transformation.
     */
    public SerializableTransformationMatrix(ITransformation value) {
        this._value = MatrixTransformation.of(value);
    }

    @Override
    public void fromByteBuffer(FastByteBuffer buffer, int startIndex) {
        double[] values = new double[ELEMENTS_NUMBER];
        for (int i = 0; i < ELEMENTS_NUMBER; i++) {
            // Value i sits 8 * i bytes past startIndex: the Y translation, in row 1 column 3, is
            // value 7 at offset 56.
            values[i] = buffer.getDouble(startIndex + i * Double.BYTES);
        }
        _value = MatrixTransformation.ofRowFirst(values);
    }

    @Override
    public int toByteBuffer(FastByteBuffer buffer, int startIndex) {
        Matrix mat = _value.getRotationMatrix();
        Vector trans = _value.getTranslation();
        // Each put is followed by an 8-byte step, so the twelve writes fill offsets 0 to 88 from
        // startIndex, in row order.
        int index = startIndex;
        buffer.putDouble(mat.getElement00(), index);
        index += Double.BYTES;
        buffer.putDouble(mat.getElement01(), index);
        index += Double.BYTES;
        buffer.putDouble(mat.getElement02(), index);
        index += Double.BYTES;
        // Row 0 ends with the X translation, which matches the fourth value that fromByteBuffer
        // reads back.
        buffer.putDouble(trans.getX(), index);
        index += Double.BYTES;

        buffer.putDouble(mat.getElement10(), index);
        index += Double.BYTES;
        buffer.putDouble(mat.getElement11(), index);
        index += Double.BYTES;
        buffer.putDouble(mat.getElement12(), index);
        index += Double.BYTES;
        buffer.putDouble(trans.getY(), index);
        index += Double.BYTES;

        buffer.putDouble(mat.getElement20(), index);
        index += Double.BYTES;
        buffer.putDouble(mat.getElement21(), index);
        index += Double.BYTES;
        buffer.putDouble(mat.getElement22(), index);
        index += Double.BYTES;
        buffer.putDouble(trans.getZ(), index);
        // Returns the fixed 96 bytes rather than the running index, which stops at the start of
        // the last double.
        return this.getLength();
    }

    @Override
    public MatrixTransformation getValue() {
        return _value;
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        // A value that is not an ITransformation fails the cast with ClassCastException.
        this._value = MatrixTransformation.of((ITransformation) value);
    }

    @Override
    public MessageParameterType getParameterType() {
        return hasParameterNameSet() ? MessageParameterType.DOUBLE_ARRAY_NAMED : MessageParameterType.DOUBLE_ARRAY;
    }

    @Override
    public int getLength() {
        return ELEMENTS_NUMBER * Double.BYTES;
    }

    @Override
    public TypeIdentifier getTypeIdentifier() {
        // The identifier gives the element type, double, which fits the DOUBLE_ARRAY parameter
        // type.
        return TypeIdentifier.DOUBLE;
    }

    @Override
    public void fromString(String value) {
        throw new IllegalStateException("Deserializing a matrix out of a string is not supported yet");
    }

    @Override
    public int[] getDimensions() {
        return new int[] { 3, 4, 1, 1 };
    }

    @Override
    public String toString() {
        return _value.toString();
    }

    @Override
    public ISerializableType clone() {
        return new SerializableTransformationMatrix(_value);
    }

}
