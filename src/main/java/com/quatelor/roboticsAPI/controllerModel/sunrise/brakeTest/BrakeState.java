package com.quatelor.roboticsAPI.controllerModel.sunrise.brakeTest;

/**
 * Enumeration class for the return state of a {@link BrakeTestResult}
 */
public enum BrakeState
{
    /**
     * has not been tested
     */
    UNTESTED(-1),

    /**
     * unknown error
     */
    UNKNOWN(0),
    
    /**
     * brake holding torque is way too small
     */
    ERROR(1), 

    /**
     * brake holding torque is too small
     */
    WARNING(2),

    /**
     * too high brake holding torque
     */
    MAX_UNKNOWN(3),

    /**
     * excessively high brake holding torque
     */
    EXCESSIVE(4),

    /**
     * brake holding torque is fine
     */
    READY(5);

    private int _state;

    private BrakeState(int state)
    {
        _state = state;
    }

    /**
     * Matches the stored values, not ordinals: UNTESTED is -1, so fromInteger(5) gives READY,
     * whose ordinal is 6. Values outside -1 to 5 throw.
     */
    public static BrakeState fromInteger(int state)
    {
        for (BrakeState stateTmp : BrakeState.values())
            if (stateTmp.toInt() == state)
                return stateTmp;

        throw new IllegalArgumentException("Invalid state.");
    }

    public int toInt()
    {
        return _state;
    }
}
