package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.ioModel.IOTypes;

/**
 * Base class of the requests reading or writing one IO.
 * 
 * @param <T>
 *        type of the answer
 */
public abstract class AbstractIORequest<T> extends AbstractRequest<T>
{
    /**
     * All fields are fixed at construction, so a request always describes the same IO.
     */
    private final String _ioGroupName;
    private final String _ioName;
    private final IOTypes _ioType;
    private final int _bitSize;

    /**
     * @param ioGroupName
     *        name of the IO group
     * @param ioName
     *        name of the IO
     * @param ioType
     *        data type of the IO
     * @param bitSize
     *        bit size of the IO
     */
    protected AbstractIORequest(final String ioGroupName, final String ioName, final IOTypes ioType, final int bitSize)
    {
        // No argument is checked; null names and any bit size, even zero or negative, are stored
        // as given.
        _ioGroupName = ioGroupName;
        _ioName = ioName;
        _ioType = ioType;
        _bitSize = bitSize;
    }

    public String getIOGroupName()
    {
        return _ioGroupName;
    }

    public String getIOName()
    {
        return _ioName;
    }

    public IOTypes getIOType()
    {
        return _ioType;
    }

    public int getBitSize()
    {
        return _bitSize;
    }
}
