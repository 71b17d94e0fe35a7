package com.quatelor.roboticsAPI.persistenceModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named string value of the application data, with additional information.
 */
public class UserData
{
    /**
     * The name is not final because setName may rename the entry, while the value is fixed at
     * construction.
     */
    private String _name;
    private final String _value;
    /**
     * LinkedHashMap keeps the additional data in insertion order; callers change it directly
     * through getAdditionalData.
     */
    private final Map<String, Object> _additionalData = new LinkedHashMap<String, Object>();

    /**
     * Creates user data.
     * 
     * @param name
     *            the name
     * @param value
     *            the value
     */
    public UserData(String name, String value)
    {
        _name = name;
        _value = value;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getValue()
    {
        return _value;
    }

    /**
     * @return the changeable additional information, keyed by name
     */
    public Map<String, Object> getAdditionalData()
    {
        return _additionalData;
    }
}
