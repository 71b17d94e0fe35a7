package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.ioModel.IOTypes;

/**
 * Reads the value of an IO; a boolean IO reads as 0 or 1.
 */
public class ReadIORequest extends AbstractIORequest<Number>
{
    /**
     * An input and an output may share group and name, so the direction decides which of the two
     * is read.
     */
    private final boolean _isOutput;

    /**
     * @param ioGroupName
     *        name of the IO group
     * @param ioName
     *        name of the IO
     * @param isOutput
     *        true if the IO is an output
     * @param ioType
     *        data type of the IO
     * @param bitSize
     *        bit size of the IO
     */
    public ReadIORequest(final String ioGroupName, final String ioName, final boolean isOutput, final IOTypes ioType,
            final int bitSize)
    {
        super(ioGroupName, ioName, ioType, bitSize);
        _isOutput = isOutput;
    }

    public boolean isOutput()
    {
        return _isOutput;
    }
}
