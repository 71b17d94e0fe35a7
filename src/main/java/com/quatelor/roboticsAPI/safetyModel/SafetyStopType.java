package com.quatelor.roboticsAPI.safetyModel;

/**
 * Codes are shifted by one from the stop categories: NOSTOP is 0, STOP0 is 1, STOP1 is 2 and STOP2
 * is 3.
 */
public enum SafetyStopType {
	/** No safety stop signal is available. */
	NOSTOP(0),
	/** Stop category 0. */
	STOP0(1),
	/** Stop category 1. */
	STOP1(2),
	/** Stop category 2. */
	STOP2(3);

	private final int _value;

	private SafetyStopType(int value) {
		_value = value;
	}

	/**
	 * Converts this {@link SafetyStopType} into an int value.
	 * 
	 * @return the int value of this enum.
	 */
	public int toInt() {
		return _value;
	}

	/**
	 * Converts the given int into a {@link SafetyStopType} value.
	 * 
	 * @param value
	 *            the int value to convert
	 * @return the converted {@link SafetyStopType} value
	 * 
	 * @throws IllegalArgumentException
	 *             <li>if the given enum value is unknown</li>
	 */
	public static SafetyStopType fromInt(final int value) {
		// fromInt(1) returns STOP0; values outside 0 to 3 throw.
		for (SafetyStopType instance : values()) {
			if (instance._value == value) {
				return instance;
			}
		}
		throw new IllegalArgumentException("There is no enum item with the requested value (" + value
				+ ").");
	}
}
