/*
 * Three compound types whose getTypeName returns text equal to the constant's own name; for
 * example, PIPE gives PIPE.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public enum SunriseCompoundType
{
    MODULE("MODULE"),
    PIPE("PIPE"),
    OBSERVER("OBSERVER");

    private String _name;

    private SunriseCompoundType(String typeName)
    {
        _name = typeName;
    }

    public String getTypeName()
    {
        return _name;
    }
}
