package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * Immutable rotation given by its rotation matrix.
 */
public final class Rotation implements IRotation
{
    private final Matrix _matrix;

    /**
     * The matrix is neither checked nor copied.
     */
    Rotation(Matrix matrix)
    {
        _matrix = matrix;
    }

    @Override
    public Matrix getMatrix()
    {
        return _matrix;
    }

    /**
     * Composes this rotation with another rotation, which is given relative to this one.
     *
     * @param other
     *        the rotation applied after this rotation
     * @return the composed rotation
     */
    public Rotation compose(IRotation other)
    {
        // Right-multiplies, so this * other gives the other rotation expressed in this rotation's
        // frame.
        return new Rotation(_matrix.multiply(other.getMatrix()));
    }

    /**
     * Gets the inverse rotation.
     *
     * @return the inverse rotation
     */
    public Rotation invert()
    {
        // The transpose is the inverse only for an orthonormal matrix; the matrix is not checked.
        return new Rotation(_matrix.transpose());
    }

    /**
     * Rotates a vector by this rotation.
     *
     * @param vector
     *        the vector
     * @return the rotated vector
     */
    public Vector applyTo(Vector vector)
    {
        return _matrix.multiply(vector);
    }
}
