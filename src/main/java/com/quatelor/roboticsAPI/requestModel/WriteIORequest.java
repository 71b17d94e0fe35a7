package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.ioModel.IOTypes;
import com.quatelor.util.CommonUtil;

/**
 * Writes the value of an output.
 */
public class WriteIORequest extends AbstractIORequest<Boolean>
{
    private final Number _ioValue;

    /**
     * Writes an integer output.
     * 
     * @param ioGroupName
     *        name of the IO group
     * @param ioName
     *        name of the output
     * @param ioType
     *        data type of the output
     * @param bitSize
     *        bit size of the output
     * @param ioValue
     *        the value
     */
    public WriteIORequest(final String ioGroupName, final String ioName, final IOTypes ioType, final int bitSize,
            final Number ioValue)
    {
        super(ioGroupName, ioName, ioType, bitSize);
        _ioValue = ioValue;
    }

    /**
     * Writes an analog output.
     */
    public WriteIORequest(final String ioGroupName, final String ioName, final double ioValue)
    {
        // Analog outputs pass 0 as the bit size, and the value is boxed as a Double.
        this(ioGroupName, ioName, IOTypes.ANALOG, 0, ioValue);
    }

    /**
     * Writes a boolean output.
     */
    public WriteIORequest(final String ioGroupName, final String ioName, final boolean ioValue)
    {
        // A boolean is written as one bit holding 1 or 0, the encoding from
        // CommonUtil.booleanToInt.
        this(ioGroupName, ioName, IOTypes.BOOLEAN, 1, CommonUtil.booleanToInt(ioValue));
    }

    public Number getIOValue()
    {
        return _ioValue;
    }

    /**
     * Marks the value as written.
     */
    public void setSucceeded()
    {
        // This is the only answer this class can set, so the result is never FALSE.
        setResult(Boolean.TRUE);
    }
}
