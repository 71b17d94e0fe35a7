package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.ioModel.IODetail;
import com.quatelor.roboticsAPI.ioModel.IODirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the configuration and values of IOs: all of them, those of a group, of a bus or a single IO. The short form
 * (without full details) reads the validity and value only; it updates the details of an earlier full read, which are
 * added to the request before it is performed.
 */
public class GetIODetailsRequest extends AbstractRequest<List<IODetail>>
{
    /**
     * Which IOs are read.
     */
    public enum GetIOCommandType
    {
        /**
         * The command type decides which name fields are set; the constructors leave the others
         * null.
         */
        All, Group, Bus, Single
    }

    private final GetIOCommandType _commandType;
    private final String _ioGroupName;
    private final String _ioName;
    private final String _busDriverName;
    private final String _busInstanceName;
    private final boolean _isOutput;
    private final boolean _fullDetails;
    /**
     * Filled by addDetail in answer order; findDetail first tries an IO at the same position it
     * has in the short answer.
     */
    private final List<IODetail> _details = new ArrayList<IODetail>();

    /**
     * Every public constructor ends here and passes null for the names its command type does not
     * use. isOutput matters only for Single; the other forms pass false.
     */
    private GetIODetailsRequest(final GetIOCommandType commandType, final String ioGroupName, final String ioName,
            final String busDriverName, final String busInstanceName, final boolean isOutput,
            final boolean fullDetails)
    {
        _commandType = commandType;
        _ioGroupName = ioGroupName;
        _ioName = ioName;
        _busDriverName = busDriverName;
        _busInstanceName = busInstanceName;
        _isOutput = isOutput;
        _fullDetails = fullDetails;
    }

    /**
     * Reads all IOs.
     */
    public GetIODetailsRequest(final boolean fullDetails)
    {
        this(GetIOCommandType.All, null, null, null, null, false, fullDetails);
    }

    /**
     * Reads the IOs of a group.
     */
    public GetIODetailsRequest(final String ioGroupName, final boolean fullDetails)
    {
        this(GetIOCommandType.Group, ioGroupName, null, null, null, false, fullDetails);
    }

    /**
     * Reads the IOs of a bus.
     */
    public GetIODetailsRequest(final String busDriverName, final String busInstanceName, final boolean fullDetails)
    {
        this(GetIOCommandType.Bus, null, null, busDriverName, busInstanceName, false, fullDetails);
    }

    /**
     * Reads one IO.
     */
    public GetIODetailsRequest(final String ioGroupName, final String ioName, final boolean isOutput,
            final boolean fullDetails)
    {
        this(GetIOCommandType.Single, ioGroupName, ioName, null, null, isOutput, fullDetails);
    }

    public GetIOCommandType getGetIOCommandType()
    {
        return _commandType;
    }

    public String getIOGroupName()
    {
        return _ioGroupName;
    }

    public String getIOName()
    {
        return _ioName;
    }

    public String getBusDriverName()
    {
        return _busDriverName;
    }

    public String getBusInstanceName()
    {
        return _busInstanceName;
    }

    public boolean isOutput()
    {
        return _isOutput;
    }

    public boolean isGetFullDetails()
    {
        return _fullDetails;
    }

    public void addDetail(final IODetail detail)
    {
        _details.add(detail);
    }

    /**
     * Returns a detail read before.
     * 
     * @param ioGroupName
     *        group of the IO
     * @param ioName
     *        name of the IO
     * @param direction
     *        direction of the IO
     * @param index
     *        position of the IO in the answer, where it is looked for first
     * @return the detail
     * @throws IllegalStateException
     *         no such IO has been read before
     */
    public IODetail findDetail(final String ioGroupName, final String ioName, final IODirection direction,
            final int index)
    {
        // The given index is tried first. The size check keeps an index past the end from throwing
        // IndexOutOfBoundsException, and the scan below handles it instead.
        if (index < _details.size() && matches(_details.get(index), ioGroupName, ioName, direction))
        {
            return _details.get(index);
        }
        // When the order differs, this scans the whole list and returns the first match.
        for (IODetail detail : _details)
        {
            if (matches(detail, ioGroupName, ioName, direction))
            {
                return detail;
            }
        }
        // Reached when the short read answers an IO that no earlier full read added.
        throw new IllegalStateException("No details read for IO " + ioGroupName + "." + ioName);
    }

    private static boolean matches(final IODetail detail, final String ioGroupName, final String ioName,
            final IODirection direction)
    {
        // Group and name are compared with equals on the stored detail, so a detail with a null
        // group or name throws NullPointerException. The enum direction is compared by identity.
        return detail._ioGroup.equals(ioGroupName) && detail._ioName.equals(ioName) && detail._direction == direction;
    }

    /**
     * Answers the request with the details added.
     */
    public void setHasResult()
    {
        // Wraps the live list rather than a copy, so details added later still show through the
        // result, but callers cannot modify it.
        setResult(Collections.unmodifiableList(_details));
    }
}
