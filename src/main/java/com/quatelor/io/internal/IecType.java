/*
 * Maps each IEC type name to its bit width, the Java wrapper type used for its values, its IOTypes
 * category and whether it is signed.
 */
package com.quatelor.io.internal;

import com.quatelor.roboticsAPI.ioModel.IOTypes;

public enum IecType
{
    /**
     * A width of -1 with null types marks entries that have no fixed width or IO category,
     * including the deprecated time, date and string entries below.
     */
    UNKNWOWN(-1, null, null, false),
    BOOL(1, Boolean.class, IOTypes.BOOLEAN, false),
    SINT(8, Integer.class, IOTypes.INTEGER, true),
    INT(16, Integer.class, IOTypes.INTEGER, true),
    /**
     * From 32 bits up the Java type is Long: UDINT reaches 4294967295, which exceeds the Integer
     * maximum of 2147483647.
     */
    DINT(32, Long.class, IOTypes.INTEGER, true),
    LINT(64, Long.class, IOTypes.INTEGER, true),
    USINT(8, Integer.class, IOTypes.UNSIGNED_INTEGER, false),
    UINT(16, Integer.class, IOTypes.UNSIGNED_INTEGER, false),
    UDINT(32, Long.class, IOTypes.UNSIGNED_INTEGER, false),
    ULINT(64, Long.class, IOTypes.UNSIGNED_INTEGER, false),
    /**
     * Floating types are flagged as signed even though they are not two's complement integers.
     */
    REAL(32, Double.class, IOTypes.ANALOG, true),
    LREAL(64, Double.class, IOTypes.ANALOG, true),
    @Deprecated
    TIME(-1, null, null, false),
    @Deprecated
    DATE(-1, null, null, false),
    @Deprecated
    TIME_OF_DAY(-1, null, null, false),
    @Deprecated
    DATE_OF_TIME(-1, null, null, false),
    @Deprecated
    STRING(-1, String.class, null, false),
    /**
     * BYTE to LWORD carry the same width, Java type, category and signedness as USINT to ULINT.
     */
    BYTE(8, Integer.class, IOTypes.UNSIGNED_INTEGER, false),
    WORD(16, Integer.class, IOTypes.UNSIGNED_INTEGER, false),
    DWORD(32, Long.class, IOTypes.UNSIGNED_INTEGER, false),
    LWORD(64, Long.class, IOTypes.UNSIGNED_INTEGER, false);

    private final int _maximumBitSize;
    private final Class<?> _javaType;
    private final IOTypes _ioType;
    private final boolean _isSigned;

    IecType(int maximumBitSize, Class<?> correspondingJavaType, IOTypes correspondingIOType, boolean isSigned)
    {
        _maximumBitSize = maximumBitSize;
        _javaType = correspondingJavaType;
        _ioType = correspondingIOType;
        _isSigned = isSigned;
    }

    public int getMaximumBitSize()
    {
        return _maximumBitSize;
    }

    public Class<?> getJavaType()
    {
        return _javaType;
    }

    public IOTypes getIOType()
    {
        return _ioType;
    }

    public boolean isSigned()
    {
        return _isSigned;
    }

}
