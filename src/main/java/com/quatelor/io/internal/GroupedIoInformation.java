/*
 * Holds a group name together with its IO information elements, copying the element array when
 * built and again on every read so that no caller can change the array held here.
 */
package com.quatelor.io.internal;

/**
 * Value object combining IO Ports and IO Groups into a single data container.
 */
public class GroupedIoInformation
{
    private final String _ioGroupName;
    private final IoInformationElement[] _ioInformationElements;

    private static final IoInformationElement[] EMPTY_ARRAY = new IoInformationElement[0];

    public GroupedIoInformation(String ioGroupName, IoInformationElement[] ioInformationElements)
    {
        super();

        _ioGroupName = ioGroupName;
        // Array clone is shallow: the element objects are still shared with the caller, only the
        // array itself is separate.
        _ioInformationElements = ioInformationElements.clone();
    }

    public final String getGroupName()
    {
        return _ioGroupName;
    }

    public final IoInformationElement[] getIoInformationElements()
    {
        if (_ioInformationElements == null)
        {
            return EMPTY_ARRAY;
        }
        else
        {
            return _ioInformationElements.clone();
        }
    }
}
