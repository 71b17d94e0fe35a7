package com.quatelor.roboticsAPI.deviceModel;

/**
 * The version entries of one hardware part of a device.
 */
public class VersionInfoGroup
{
    private final String _name;
    private final String _id;
    private final VersionInfoItem[] _items;

    /**
     * @param name
     *            the name of the hardware part
     * @param id
     *            the id of the part within the device
     * @param items
     *            the version entries of the part
     */
    public VersionInfoGroup(final String name, final String id, final VersionInfoItem[] items)
    {
        _name = name;
        _id = id;
        // The array is copied on the way in and out, so the group's array cannot be changed from
        // outside. A null array throws NullPointerException. The items themselves are shared, and
        // they have only final fields.
        _items = items.clone();
    }

    public String getName()
    {
        return _name;
    }

    public String getId()
    {
        return _id;
    }

    public VersionInfoItem[] getItems()
    {
        return _items.clone();
    }
}
