package com.quatelor.roboticsAPI.requestModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the names of the IO groups configured on the controller.
 */
public class GetIOGroupsRequest extends AbstractRequest<List<String>>
{
    private final List<String> _ioGroups = new ArrayList<String>();

    public void addIOGroup(final String ioGroupName)
    {
        _ioGroups.add(ioGroupName);
    }

    /**
     * Answers the request with the groups added.
     */
    public void setHasResult()
    {
        // A read-only view of the live list rather than a copy, so groups added later still appear
        // in the result.
        setResult(Collections.unmodifiableList(_ioGroups));
    }
}
