package com.quatelor.roboticsAPI.commandModel;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCommandRuntimeData
{

    /**
     * Keyed by class, so each class holds at most one entry.
     */
    private Map<Class<?>, ICommandRuntimeData> _runtimeDataMap;


    /**
     * Creates a new command runtime data.
     */
    public AbstractCommandRuntimeData()
    {
        _runtimeDataMap = new HashMap<>();
    }


    /**
     * Adds a runtime data to the map.
     *
     * @param runtimeClass
     *         The class of the runtime data to add.
     * @param runtimeData
     *         The runtime data to add.
     */
    public void addRuntimeData(Class<?> runtimeClass, ICommandRuntimeData runtimeData)
    {
        // A second entry for the same class replaces the first.
        _runtimeDataMap.put(runtimeClass, runtimeData);
    }


    /**
     * Returns a stored item by parameter class, identified as runtime data.
     *
     * @param runtimeClass
     *         The class of the runtime data to find.
     * @return The runtime data.
     */
    public ICommandRuntimeData getRuntimeData(Class<?> runtimeClass)
    {
        // Returns null when nothing was stored for the class.
        return _runtimeDataMap.get(runtimeClass);
    }
}
