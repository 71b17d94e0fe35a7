package com.quatelor.roboticsAPI.deviceModel;

/**
 * The state of the mastering device as the controller reports it; the controller's code is the
 * ordinal.
 */
public enum MasteringDeviceState
{
    NOT_CONNECTED, CONNECTED, ERROR;

    /**
     * Converts the code sent by the controller into a MasteringDeviceState.
     * 
     * @throws IllegalArgumentException
     *             if no constant has this code
     */
    public static MasteringDeviceState valueOf(final int value)
    {
        // The code is the ordinal, so new constants must go at the end. Example: code 2 is ERROR,
        // and 3 throws.
        if (value < 0 || value >= values().length)
        {
            throw new IllegalArgumentException("There is no mastering device state with the value (" + value + ").");
        }
        return values()[value];
    }
}
