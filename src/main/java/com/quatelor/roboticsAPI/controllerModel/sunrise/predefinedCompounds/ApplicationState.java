/*
 * Maps each application state to a fixed integer code and a display label; a static lookup table
 * built once from values() lets fromInt turn a code back into its constant, and toString returns
 * the label rather than the constant name.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import java.util.HashMap;
import java.util.Map;

/**
 * States of an application together with their numeric values.
 */
@SuppressWarnings("javadoc")
public enum ApplicationState {
    UNKNOWN(0, "Unknown"),
    RUNNING(1, "Running"),
    PAUSING(2, "Pausing"),
    PAUSED(3, "Paused"),
    RESUMING(4, "Resuming") ;
    
    
    /**
     * Filled once at class initialization with codes 0 to 4, all distinct, so no entry overwrites
     * another; fromInt(3) returns PAUSED, while fromInt(7) or fromInt(null) finds nothing and
     * throws IllegalArgumentException.
     */
    private static final Map<Integer, ApplicationState> INT_TO_ENUM_MAP =
            new HashMap<Integer, ApplicationState>();
    static {
        for (ApplicationState type : values()) {
            INT_TO_ENUM_MAP.put(type._value, type);
        }
    }

    private final int _value;
    private final String _name;

    private ApplicationState(int value, String name) {
        _value = value;
        _name = name;
    }
    
    public static ApplicationState fromInt(Integer i) {
        ApplicationState type = INT_TO_ENUM_MAP.get(i);
        if(type == null) {
            throw new IllegalArgumentException("There is no state assigned to value: " + i);
        }
        return type;
    }

    public int toInt() {
        return _value;
    }
    
    @Override
    public String toString() {
        // Returns the label, e.g. "Running" for RUNNING; ApplicationStateModule compares this
        // label against the state reported in a resume answer, so changing it changes that check.
        return _name;
    }
}
