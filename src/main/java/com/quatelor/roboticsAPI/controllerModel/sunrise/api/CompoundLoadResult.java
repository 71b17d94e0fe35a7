package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import java.util.HashMap;
import java.util.Map;

/**
 * This enum class represents the result of compound load operations.
 *
 *
 */
public enum CompoundLoadResult
{

    /**
     * in case the compound object is not available.
     */
    COMPOUND_INSTANCE_NOT_AVAILABLE(-1003),
    /**
     * e in case a compound could not be unloaded e.g. another application or tool uses the compound.
     */
    COMPOUND_UNLOAD_FAILED(-1002),
    /**
     * in case a compound deletion is already in progress.
     */
    COMPOUND_DELETION_ALREADY_IN_PROGRESS(-1001),
    /**
     * in case a specific device is not available to run a compound.
     */
    DEVICE_NOT_AVAILABLE(-5),
    /**
     * in case a compound is already running or in loading process.
     */
    COMPOUND_INSTANCE_ALREADY_RUNNING(-4),
    /**
     * in case same compound anchor could not be created (this is internal error).
     */
    CREATE_COMPOUND_ANCHOR_FAILED(-3),
    /**
     * in case a compound could not be loaded.
     */
    COMPOUND_LOAD_FAILED(-2),
    /**
     * in case a compound could not run.
     */
    COMPOUND_RUN_FAILED(-1),
    /**
     * in case a compound has been created and run successfully.
     */
    OK(0),
    /**
     * in case a compound has been created and run but the compound object is still loaded
     */
    OK_WITH_STILL_LOADED_COMPOUND_OBJ_FILE(1);
    /**
     * The wire codes: negative values are failures, 0 and 1 are success.
     */
    private final int _value;

    private CompoundLoadResult(int value)
    {
        this._value = value;
    }

    /**
     * Stores all compounds with the created int value as a map.
     */
    private static final Map<Integer, CompoundLoadResult> INT_TO_ENUM_MAP = new HashMap<Integer, CompoundLoadResult>();
    /**
     * A static initializer here runs after all constants exist, so values() is complete. A
     * duplicate code would make the later constant win.
     */
    static
    {
        for (CompoundLoadResult type : CompoundLoadResult.values())
        {
            INT_TO_ENUM_MAP.put(type._value, type);
        }
    }

    /**
     * Gets a compound load result for a specific integer value.
     *
     * @param i
     *            the desired integer value.
     * @return the compound load result
     */
    public static CompoundLoadResult fromInt(Integer i)
    {
        // Throws for unknown codes; a null argument also finds nothing and throws.
        CompoundLoadResult type = INT_TO_ENUM_MAP.get(i);

        if (type == null)
        {
            throw new IllegalArgumentException("There is no state assigned to value: " + i);
        }
        return type;
    }

    /**
     * Converts a compound load result to his integer representation.
     * 
     * @return the integer representation.
     */
    public int toInt()
    {
        return _value;
    }
}
