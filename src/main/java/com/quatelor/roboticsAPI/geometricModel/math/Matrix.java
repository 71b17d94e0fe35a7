package com.quatelor.roboticsAPI.geometricModel.math;

import java.util.Arrays;

/**
 * Immutable 3x3 matrix, used as the rotation matrix of a transformation.
 */
public final class Matrix
{
    /**
     * The identity matrix.
     */
    public static final Matrix IDENTITY = ofRowFirst(1, 0, 0, 0, 1, 0, 0, 0, 1);

    /**
     * The elements row after row.
     */
    private final double[] _elements;

    /**
     * Stores the array without copying it. Every caller passes a freshly built array, which keeps
     * the matrix immutable.
     */
    private Matrix(double[] elements)
    {
        _elements = elements;
    }

    /**
     * Creates a matrix from its elements given row after row.
     *
     * @return the matrix
     */
    public static Matrix ofRowFirst(double e00, double e01, double e02, double e10, double e11, double e12,
            double e20, double e21, double e22)
    {
        return new Matrix(new double[] { e00, e01, e02, e10, e11, e12, e20, e21, e22 });
    }

    /**
     * Gets an element.
     *
     * @param row
     *        the row, 0 to 2
     * @param column
     *        the column, 0 to 2
     * @return the element
     */
    public double get(int row, int column)
    {
        // Callers must keep both indices in 0 to 2. Only a flat index outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException.
        return _elements[row * 3 + column];
    }

    public double getElement00()
    {
        return _elements[0];
    }

    public double getElement01()
    {
        return _elements[1];
    }

    public double getElement02()
    {
        return _elements[2];
    }

    public double getElement10()
    {
        return _elements[3];
    }

    public double getElement11()
    {
        return _elements[4];
    }

    public double getElement12()
    {
        return _elements[5];
    }

    public double getElement20()
    {
        return _elements[6];
    }

    public double getElement21()
    {
        return _elements[7];
    }

    public double getElement22()
    {
        return _elements[8];
    }

    /**
     * Multiplies this matrix with another one (this * other).
     *
     * @param other
     *        the right factor
     * @return the product
     */
    public Matrix multiply(Matrix other)
    {
        // Java zero-fills the new array, so the loop below can accumulate with +=.
        final double[] result = new double[9];
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                for (int k = 0; k < 3; k++)
                {
                    // Element (i, j) is the sum over k of this(i, k) * other(k, j). The order
                    // matters, since matrix products do not commute.
                    result[i * 3 + j] += _elements[i * 3 + k] * other._elements[k * 3 + j];
                }
            }
        }
        return new Matrix(result);
    }

    /**
     * Multiplies this matrix with a column vector.
     *
     * @param vector
     *        the vector
     * @return the product
     */
    public Vector multiply(Vector vector)
    {
        // Each component is the dot product of one row with the vector.
        return Vector.of(row(0).dotProduct(vector), row(1).dotProduct(vector), row(2).dotProduct(vector));
    }

    private Vector row(int row)
    {
        return Vector.of(_elements[row * 3], _elements[row * 3 + 1], _elements[row * 3 + 2]);
    }

    public Matrix transpose()
    {
        final double[] e = _elements;
        // For a rotation matrix the transpose is its inverse; Rotation.invert relies on this.
        return ofRowFirst(e[0], e[3], e[6], e[1], e[4], e[7], e[2], e[5], e[8]);
    }

    @Override
    public boolean equals(Object obj)
    {
        // This is an exact comparison with no tolerance. Arrays.equals treats NaN as equal to NaN
        // and 0.0 as different from -0.0.
        return obj instanceof Matrix && Arrays.equals(_elements, ((Matrix) obj)._elements);
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals, since both work on the same array.
        return Arrays.hashCode(_elements);
    }
}
