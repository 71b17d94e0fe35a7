package com.quatelor.roboticsAPI.deviceModel;

/**
 * One named version entry of a hardware part, e.g. "Version" = "1.2".
 */
public class VersionInfoItem
{
    /**
     * Both fields are final Strings, so an item never changes.
     */
    private final String _name;
    private final String _value;

    public VersionInfoItem(final String name, final String value)
    {
        _name = name;
        _value = value;
    }

    public String getName()
    {
        return _name;
    }

    public String getValue()
    {
        return _value;
    }
}
