package com.quatelor.roboticsAPI.geometricModel;

/**
 * Enum type for plane definition in a 3D cartesian coordinate system.
 * 
 */
public enum CartPlane
{
    /**
     * X/Y plane (X are the abscissae, Y the ordinates)
     */
    XY,

    /**
     * Y/Z plane
     */
    YZ,

    /**
     * X/Z plane
     */
    XZ
}
