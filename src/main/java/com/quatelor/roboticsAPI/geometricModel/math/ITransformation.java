package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * A rigid transformation in three-dimensional cartesian space: a rotation followed by a
 * translation. The translation is in millimeters.
 */
public interface ITransformation
{
    /**
     * Gets the translation part.
     *
     * @return the translation in millimeters
     */
    Vector getTranslation();

    /**
     * Gets the rotation part.
     *
     * @return the rotation
     */
    Rotation getRotation();

    /**
     * Gets the rotation part as 3x3 matrix.
     *
     * @return the rotation matrix
     */
    Matrix getRotationMatrix();

    /**
     * Composes this transformation with another transformation, which is given relative to this
     * one. If this transformation leads from frame A to frame B, and the other from B to C, the
     * result leads from A to C.
     *
     * @param other
     *        the transformation relative to this one
     * @return the composed transformation
     */
    ITransformation compose(ITransformation other);

    /**
     * Gets the inverse transformation; composed with this transformation, it gives the identity.
     *
     * @return the inverse transformation
     */
    ITransformation invert();

    /**
     * Gets the distance between the origins of this and another transformation.
     *
     * @param other
     *        the other transformation
     * @return the distance in millimeters
     */
    double distanceTo(ITransformation other);

    /**
     * Gets the angle of the rotation that leads from the rotation of this transformation to the
     * rotation of another one.
     *
     * @param other
     *        the other transformation
     * @return the angle in radians, from 0 to pi
     */
    double rotationalDistanceTo(ITransformation other);
}
