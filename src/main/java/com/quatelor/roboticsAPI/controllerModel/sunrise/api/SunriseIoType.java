package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.ioModel.IOTypes;

public enum SunriseIoType
{
    ANALOG, // Corresponds to IOTypes.ANALOG
    BITARRAY, // Corresponds to IOTypes.INTEGER resp. IOTypes.UNSIGNED_INTEGER
    BINARYDIGIT; // Corresponds to IOTypes.BOOLEAN

    /**
     * isSigned only matters for BITARRAY; ANALOG and BINARYDIGIT ignore it.
     */
    public IOTypes toIoType(boolean isSigned)
    {
        switch (this)
        {
            case ANALOG:
                return IOTypes.ANALOG;

            case BITARRAY:
                return isSigned ? IOTypes.INTEGER : IOTypes.UNSIGNED_INTEGER;

            case BINARYDIGIT:
                return IOTypes.BOOLEAN;

            // Unreachable for the three current constants; a new constant needs its own case here.
            default:
                throw new IllegalArgumentException("Unknown Sunrise IO type: " + this);
        }
    }

    /**
     * A null ioType makes the switch throw NullPointerException. Round trip: INTEGER becomes
     * BITARRAY, and toIoType(false) then returns UNSIGNED_INTEGER, so callers must keep the
     * signedness themselves.
     */
    public static SunriseIoType fromIoType(IOTypes ioType)
    {
        // Note that the signedness is lost here, so this is not a 1:1 assignment.
        switch (ioType)
        {
            case ANALOG:
                return ANALOG;

            case INTEGER:
            case UNSIGNED_INTEGER:
                return BITARRAY;

            case BOOLEAN:
                return BINARYDIGIT;

            default:
                throw new IllegalArgumentException("Unknown IO type: " + ioType);
        }
    }
}
