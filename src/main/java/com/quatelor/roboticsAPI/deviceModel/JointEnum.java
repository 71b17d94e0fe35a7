package com.quatelor.roboticsAPI.deviceModel;

/**
 * The joints of a robot, in order from the base; {@link #toInt()} is the zero-based joint index.
 */
public enum JointEnum
{
    J1, J2, J3, J4, J5, J6, J7;

    /**
     * @return the zero-based index of this joint, e.g. 0 for J1
     */
    public int toInt()
    {
        // Reordering the constants would change every joint index.
        return ordinal();
    }
}
