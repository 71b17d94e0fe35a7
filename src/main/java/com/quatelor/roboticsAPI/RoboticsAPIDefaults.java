/*
 * Holds process-wide default parameters in one static ControllerParameterSet, filled once in the
 * static initializer. The set method can add or overwrite any entry at runtime. Every getter reads
 * the same shared instance, so a change made through set is seen by all later lookups.
 */
package com.quatelor.roboticsAPI;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RoboticsAPIDefaults {

    private static final Logger LOG = LoggerFactory.getLogger(RoboticsAPIDefaults.class);

    private static final ControllerParameterSet INSTANCE;


    static {
        INSTANCE = new ControllerParameterSet();
        INSTANCE.setName("RoboticsAPIDefaults");

        INSTANCE.put("MAX_RAD_SEC_VELOCITY", Double.valueOf(1.5707963267948966));
        INSTANCE.put("MAX_RAD_SEC_ACCELERATION", Double.valueOf(15.707963267948966));
        INSTANCE.put("MAX_RAD_SEC_JERK", Double.valueOf(157.07963267948966));

        INSTANCE.put("MAINTAIN_TIMEOUT_SECS", Double.valueOf(5.0));
        INSTANCE.put("SSR_TIMEOUT_SECS", Integer.valueOf(15));

        INSTANCE.put("JOINT_STIFFNESS", Double.valueOf(1000.0));
        INSTANCE.put("JOINT_DAMPING", Double.valueOf(0.7));

        INSTANCE.put("APP_STATE_ACTIVE_TIMEOUT_SECS", Integer.valueOf(120));

        // Commands a device accepts at the same time.
        INSTANCE.put("DEVICE_COMMAND_PERMITS", Integer.valueOf(1));
    }


    private RoboticsAPIDefaults() {
    }


    public static void set(final String name, final Object value) {
        INSTANCE.put(name, value);
    }


    /**
     * Callers such as RoboticsAPIContext.usingGracefulInitialization pass their own fallback for
     * keys the static block never sets.
     */
    public static Object getOptionalParameter(final String name, final Object defaultValue) {
        return INSTANCE.optionalParameter(name, defaultValue);
    }


    public static Object getRequiredParameter(final String name) {
        return INSTANCE.requiredParameter(name);
    }


    /**
     * Logs the whole set at info level through its toString.
     */
    public static void dumpValues() {
        LOG.info("{}", INSTANCE);
    }
}
