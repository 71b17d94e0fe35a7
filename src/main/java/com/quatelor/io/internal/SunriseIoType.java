package com.quatelor.io.internal;

import com.quatelor.roboticsAPI.ioModel.IOTypes;

/**
 * This class represents the IO type special for the Sunrise IO group model.
 *
 */
public enum SunriseIoType
{
    /** Analog IO type. */
    ANALOG,
    /** Bit array IO type. */
    BITARRAY,
    /** Binary digit IO type. */
    BINARYDIGIT;
    
    /**
     * Converts this Sunrise IO type to an IoType.
     * 
     * @param isSigned 
     *            <code>true</code> if this IO represents a signed value. This
     *            is only considered for bit array IOs.
     * @return an appropriate IoTypes for this Sunrise IO type and
     *         signess.
     * @throws IllegalArgumentException
     *             if this is not handled.
     */
    public IOTypes toIoType(boolean isSigned) // {{{
    {
        switch (this)
        {
            case ANALOG:
                return IOTypes.ANALOG;
                
            case BITARRAY:
                // Sign only matters for bit arrays, and it decides between INTEGER and
                // UNSIGNED_INTEGER.
                return isSigned ? IOTypes.INTEGER : IOTypes.UNSIGNED_INTEGER;
                
            case BINARYDIGIT:
                return IOTypes.BOOLEAN;
                
            default:
                // Reached only if a constant is added to this enum without a case here.
                throw new IllegalArgumentException("Unknown Sunrise IO type: " + this);
        }
    } // }}}
    
    /**
     * Returns the Sunrise IO type representing the provided IO type.
     * 
     * @param ioType
     *            The IO type which shall be represented by a Sunrise IO type.
     * @return the Sunrise IO type for the given IO type
     * @throws IllegalArgumentException
     *             if no matching Sunrise IO type is implemented.
     */
    public static SunriseIoType fromIoType(IOTypes ioType) // {{{
    {
        switch (ioType)
        {
            case ANALOG:
                return ANALOG;
                
            case INTEGER:
            case UNSIGNED_INTEGER:
                // Both integer kinds map to BITARRAY, so the sign is lost; toIoType must be given
                // isSigned again to round-trip.
                return BITARRAY;
                
            case BOOLEAN:
                return BINARYDIGIT;
                
            default:
                // Any IOTypes value other than these four is rejected; a null ioType throws a
                // NullPointerException at the switch.
                throw new IllegalArgumentException("Unknown IO type: " + ioType);
        }
    } // }}}
}
