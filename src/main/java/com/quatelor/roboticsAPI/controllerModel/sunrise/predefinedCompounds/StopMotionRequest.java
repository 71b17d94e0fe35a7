/*
 * Maps the integer stop-request codes 0 through 5 to enum constants and back. A static lookup
 * table is built once from all constants when the class loads. Each constant also carries display
 * text.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import java.util.HashMap;
import java.util.Map;

/**
 * Stop motion commands
 * <p>
 * This enum provides different stop commands for controlling robot motion and brake states.
 */
public enum StopMotionRequest {
    NO_STOP_REQUEST(0, "No stop"), NORMAL_STOP(1, "Normal stop"), NORMAL_STOP_AND_CLOSE_BRAKES(2,
            "Normal stop + close brakes"), FAST_STOP(3,
                    "Fast stop"), FAST_STOP_AND_CLOSE_BRAKES(4, "Fast stop + close brakes"), IMMEDIATE_STOP(5,
                            "Stop 0");

    private final static Map<Integer, StopMotionRequest> INT_TO_ENUM_MAP;

    static {
        // Filled from values(), so every constant's code is a key and fromInt needs no switch.
        INT_TO_ENUM_MAP = new HashMap<>();
        for (final StopMotionRequest type: StopMotionRequest.values()) {
            INT_TO_ENUM_MAP.put(type._value, type);
        }
    }

    public static StopMotionRequest fromInt(int i) {

        // For example, fromInt(3) yields FAST_STOP. An unmapped code such as 6 or -1 gets null
        // here and is then rejected.
        StopMotionRequest type = INT_TO_ENUM_MAP.get(Integer.valueOf(i));
        if (type == null) {
            throw new IllegalArgumentException("There is no state assigned to value: " + i);
        }
        return type;
    }

    private final int _value;
    private final String _name;

    private StopMotionRequest(int value, String name) {
        this._value = value;
        this._name = name;
    }

    public int toInt() {
        return _value;
    }

    @Override
    public String toString() {
        // Returns the display text, such as "Stop 0" for IMMEDIATE_STOP, not the constant name;
        // use name() when the identifier is needed.
        return _name;
    }
}
