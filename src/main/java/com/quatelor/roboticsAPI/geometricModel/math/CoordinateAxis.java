package com.quatelor.roboticsAPI.geometricModel.math;

/**
 * The axes of a cartesian coordinate system.
 */
public enum CoordinateAxis
{
    /**
     * The ordinals are 0, 1, 2 in this order.
     */
    X, Y, Z
}
