package com.quatelor.roboticsAPI.conditionModel;

/**
 * Enum that specifies the reference pose of a {@link MotionPathCondition}.
 *
 */
public enum ReferenceType {
	/**
	 * Marks the reference to start pose of a motion
	 */
	START(0),

	/**
	 * Marks the reference to end pose of a motion
	 */
	DEST(1);

    /**
     * The int value is stored but never read here.
     */
    @SuppressWarnings("unused")
    private final int _value;

    private ReferenceType(int type) {
        this._value = type;
    }
}
