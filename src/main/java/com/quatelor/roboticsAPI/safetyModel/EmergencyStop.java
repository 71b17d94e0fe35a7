package com.quatelor.roboticsAPI.safetyModel;

/**
 * State of an emergency stop.
 */
public enum EmergencyStop {
	/** Not configured. */
	NOT_CONFIGURED(0),
	/** Emergency stop is inactive. */
	INACTIVE(1),
	/** Emergency stop active. */
	ACTIVE(2);
	
	
	/**
	 * Explicit codes keep toInt stable even if the constants are reordered.
	 */
	private final int _value;
	
	private EmergencyStop(int value) {
		_value = value;
	}
	
	/**
	 * Converts the given int into a {@link EmergencyStop} value.
	 * 
	 * @param value
	 *            the int value to convert
	 * @return the converted {@link EmergencyStop} value
	 */
	public static EmergencyStop fromInt(final int value) {
		for (EmergencyStop instance : values()) {
			if (instance._value == value) {
				return instance;
			}
		}
		// Any value outside 0 to 2 ends up here; for example, fromInt(3) throws.
		throw new IllegalArgumentException("There is no enum item with the requested value (" + value
				+ ").");
	}
	
	/**
	 * Converts this {@link EmergencyStop} into an int value.
	 * 
	 * @return the int value of this enum.
	 */
	public int toInt() {
		return _value;
	}
}
