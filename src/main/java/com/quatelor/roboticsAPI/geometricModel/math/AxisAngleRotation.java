package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * Immutable rotation given by the angle of the rotation about its axis.
 */
public final class AxisAngleRotation implements IRotation
{
    private final Matrix _matrix;
    private final double _angle;

    private AxisAngleRotation(Matrix matrix, double angle)
    {
        _matrix = matrix;
        _angle = angle;
    }

    /**
     * Computes the angle about the axis of any rotation.
     *
     * @param rotation
     *        the rotation
     * @return the rotation with its angle
     */
    public static AxisAngleRotation of(IRotation rotation)
    {
        final Matrix m = rotation.getMatrix();
        // The trace of a rotation matrix is 1 + 2cos(angle). For example, identity has trace 3,
        // giving cos 1 and angle 0; a half turn has trace -1, giving cos -1 and angle pi.
        final double cos = (m.getElement00() + m.getElement11() + m.getElement22() - 1) / 2;
        // Rounding can push cos slightly outside [-1, 1], where acos would return NaN.
        return new AxisAngleRotation(m, Math.acos(Math.max(-1, Math.min(1, cos))));
    }

    /**
     * Gets the angle of the rotation about its axis.
     *
     * @return the angle in radians, from 0 to pi
     */
    public double getAngle()
    {
        return _angle;
    }

    @Override
    public Matrix getMatrix()
    {
        return _matrix;
    }
}
