package com.quatelor.roboticsAPI.controllerModel.sunrise;

/**
 * Class representing Stopconditions for real time jobs.
 *
 */
public final class StopConditionType {

    /** No stop condition. */
    public static final StopConditionType STOPCONDITIONID_NONE = new StopConditionType(-1);
    /** Default stop condition to terminate the real time job. */
    public static final StopConditionType STOPCONDITIONID_CANCEL = new StopConditionType(-2);
    /**
     * Default stop condition to terminate the real time job after a exception
     * occurred.
     */
    public static final StopConditionType STOPCONDITIONID_EMERGENCYBREAK = new StopConditionType(-3);
    /**
     * Default stop condition to terminate remote stack after the stop of the
     * real time job.
     */
    public static final StopConditionType STOPCONDITIONID_STACK_STOP = new StopConditionType(-4);
    /**
     * Default stop condition to terminate remote stack after a cancellation of
     * real time job or a exception occurred.
     */
    public static final StopConditionType STOPCONDITIONID_STACK_CANCEL = new StopConditionType(-5);

    private int _id;

    /** Create stop condition. */
    private StopConditionType(final int stopconditionID) {
        // Predefined constants use negative IDs; isValid() treats only IDs of zero or more as
        // valid, so none of the constants count as valid.
        _id = stopconditionID;
    }

    /**
     * Get stop condition id.
     *
     * @return id of stop condition
     */
    public int getId() {
        return _id;
    }

    /**
     * Checks if the stop condition id is valid stop condition id.
     *
     * @return true if the condition id is valid otherwise false
     */
    public boolean isValid() {
        // Negative IDs are reserved for the predefined stop conditions listed above.
        if (_id >= 0) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + _id;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof StopConditionType)) {
            return false;
        }
        StopConditionType other = (StopConditionType) obj;
        if (_id != other._id) {
            return false;
        }
        return true;
    }

    /**
     * Creates the instance of a {@link StopConditionType} based on the given integer.
     *
     * @param stopConditionIndex
     *            Integer value representing the wanted {@link StopConditionType}.
     * @return The {@link StopConditionType} that is represented by the given integer value.
     */
    public static StopConditionType fromId(final int stopConditionIndex) {
        // Always creates a new instance, even for a predefined ID; compare with equals, not ==.
        return new StopConditionType(stopConditionIndex);
    }

    @Override
    public String toString() {
        return new StringBuilder().append("StopConditionType ID: ").append(_id).toString();
    }
}
