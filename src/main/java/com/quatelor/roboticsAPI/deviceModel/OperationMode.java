package com.quatelor.roboticsAPI.deviceModel;

/**
 * The operation modes of a controller. Each constant carries the code the controller sends for
 * it, read with {@link #fromInt(int)}.
 */
public enum OperationMode
{
    /** Manual mode with reduced velocity. */
    T1(1),
    /** Manual mode with programmed velocity. */
    T2(2),
    /** Automatic mode. */
    AUT(3),
    /** Manual mode with reduced velocity for controlled robot motion. */
    KRF(4),
    /** The mode is not known yet. */
    Unknown(5);

    /**
     * This is the controller's code, which is the ordinal plus one: T1 is 1 and Unknown is 5.
     */
    private final int _value;

    private OperationMode(final int value)
    {
        _value = value;
    }

    /**
     * Converts the given code into an {@link OperationMode}.
     * 
     * @param value
     *            the code sent by the controller
     * @return the operation mode
     * @throws IllegalArgumentException
     *             if no mode has this code
     */
    public static OperationMode fromInt(final int value)
    {
        // Codes differ from ordinals (T1 has ordinal 0 and code 1), so the constants are searched
        // rather than indexed.
        for (OperationMode instance : values())
        {
            if (instance._value == value)
            {
                return instance;
            }
        }
        throw new IllegalArgumentException("There is no operation mode with the value (" + value + ").");
    }

    /**
     * @return <code>true</code> for the manual modes T1, T2 and KRF, in which a person may stand
     *         near the robot
     */
    public boolean isTestMode()
    {
        // AUT and Unknown are not test modes. Unknown is not AUT either, so it passes neither
        // check.
        return this == T1 || this == T2 || this == KRF;
    }

    public boolean isModeAuto()
    {
        return this == AUT;
    }

    public boolean isModeT2()
    {
        return this == T2;
    }
}
