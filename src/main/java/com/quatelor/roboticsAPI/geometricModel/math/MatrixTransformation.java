package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * Transformation given in matrix form: a 3x3 rotation matrix and a translation, which together
 * make the 3x4 matrix [R | t].
 */
public final class MatrixTransformation extends Transformation
{
    /**
     * The transformation without translation and rotation.
     */
    public static final MatrixTransformation IDENTITY = of(Vector.ZERO, Matrix.IDENTITY);

    /**
     * Null arguments are rejected by the Transformation constructor.
     */
    private MatrixTransformation(Vector translation, Matrix rotation)
    {
        super(translation, rotation);
    }

    /**
     * Creates the matrix form of any transformation.
     *
     * @param transformation
     *        the transformation
     * @return the transformation
     */
    public static MatrixTransformation of(ITransformation transformation)
    {
        // A matrix form is returned as is; any other form has its translation and matrix copied.
        if (transformation instanceof MatrixTransformation)
        {
            return (MatrixTransformation) transformation;
        }
        return of(transformation.getTranslation(), transformation.getRotationMatrix());
    }

    /**
     * Creates a transformation from its translation and its rotation matrix.
     *
     * @param translation
     *        the translation in millimeters
     * @param rotation
     *        the rotation matrix
     * @return the transformation
     */
    public static MatrixTransformation of(Vector translation, Matrix rotation)
    {
        return new MatrixTransformation(translation, rotation);
    }

    /**
     * Creates a transformation from its translation and its rotation.
     *
     * @param translation
     *        the translation in millimeters
     * @param rotation
     *        the rotation
     * @return the transformation
     */
    public static MatrixTransformation of(Vector translation, IRotation rotation)
    {
        // A null rotation fails here with NullPointerException, before the constructor's null
        // check runs.
        return new MatrixTransformation(translation, rotation.getMatrix());
    }

    /**
     * Creates a transformation from the 12 elements of its 3x4 matrix, given row after row: each
     * row holds three elements of the rotation matrix followed by one element of the translation.
     *
     * @param values
     *        the 12 elements
     * @return the transformation
     */
    public static MatrixTransformation ofRowFirst(double[] values)
    {
        // A null array or one of any length other than 12 is rejected.
        if (values == null || values.length != 12)
        {
            throw new IllegalArgumentException("values must hold the 12 elements of a 3x4 matrix");
        }
        // Element (r, c) sits at index r * 4 + c, so indices 3, 7 and 11 hold the translation x, y
        // and z.
        return of(Vector.of(values[3], values[7], values[11]), Matrix.ofRowFirst(values[0], values[1], values[2],
                values[4], values[5], values[6], values[8], values[9], values[10]));
    }

    /**
     * Gets the 12 elements of the 3x4 matrix row after row, in the order {@link #ofRowFirst(double[])}
     * reads them.
     *
     * @return the 12 elements
     */
    public double[] toRowFirstArray()
    {
        final double[] values = new double[12];
        for (int row = 0; row < 3; row++)
        {
            for (int column = 0; column < 3; column++)
            {
                // This is the exact inverse of ofRowFirst, so ofRowFirst(t.toRowFirstArray())
                // gives an equal transformation.
                values[row * 4 + column] = getRotationMatrix().get(row, column);
            }
            values[row * 4 + 3] = getTranslation().get(row);
        }
        return values;
    }
}
