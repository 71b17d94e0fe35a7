package com.quatelor.roboticsAPI.safetyModel;

/**
 * State of the operator safety.
 */
public enum OperatorSafety {
	/** Not configured. */
	NOT_CONFIGURED(0),

	/**
	 * Codes 1 and 2 follow NOT_CONFIGURED's 0. fromInt throws for any other int, such as 3.
	 */
	CLOSED(1),

	OPEN(2);

	private final int _value;

	private OperatorSafety(int value) {
		_value = value;
	}

	/**
	 * Converts the given int into a {@link OperatorSafety} value.
	 * 
	 * @param value
	 *            the int value to convert
	 * @return the converted {@link OperatorSafety} value
	 */
	public static OperatorSafety fromInt(final int value) {
		for (OperatorSafety instance : values()) {
			if (instance._value == value) {
				return instance;
			}
		}
		throw new IllegalArgumentException("There is no enum item with the requested value (" + value
				+ ").");
	}

	/**
	 * Converts this {@link OperatorSafety} into an int value.
	 * 
	 * @return the int value of this enum.
	 */
	public int toInt() {
		return _value;
	}
}
