package com.quatelor.roboticsAPI.deviceModel;

/**
 * Whether a learned tool offset can be used, as the controller reports it; the controller's code
 * is the ordinal.
 */
public enum ToolOffsetValidity
{
    INVALID, VALID;

    /**
     * Converts the code sent by the controller into a ToolOffsetValidity.
     * 
     * @throws IllegalArgumentException
     *             if no constant has this code
     */
    public static ToolOffsetValidity valueOf(final int value)
    {
        // Code 0 is INVALID and 1 is VALID. New constants must go at the end to keep those codes.
        if (value < 0 || value >= values().length)
        {
            throw new IllegalArgumentException("There is no tool offset validity with the value (" + value + ").");
        }
        return values()[value];
    }
}
