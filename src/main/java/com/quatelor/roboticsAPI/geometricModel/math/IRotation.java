package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * A rotation in three-dimensional cartesian space, whatever its representation.
 */
public interface IRotation
{
    /**
     * Gets the rotation as 3x3 rotation matrix.
     *
     * @return the rotation matrix
     */
    Matrix getMatrix();
}
