/*
 * Command kinds, each with a fixed integer id; fromId maps an id back to its constant, with
 * UNKNOWN as the fallback.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public enum SunriseCommandType
{
    UNKNOWN(-1),
    SPR(1),
    CANCEL(2),
    UPDATE(3),
    CLOSE_API(4),
    CLOSE_CONNECTIONS(5);

    private int _id;

    SunriseCommandType(int id)
    {
        _id = id;
    }

    public int getId()
    {
        return _id;
    }

    public static SunriseCommandType fromId(int id)
    {
        // Linear scan of all six constants; an id matching none, such as 0 or 7, yields UNKNOWN.
        SunriseCommandType[] types = SunriseCommandType.class.getEnumConstants();
        for (int i = 0; i < types.length; i++)
        {
            if (types[i].getId() == id)
            {
                return types[i];
            }
        }

        return UNKNOWN;
    }
}
