package com.quatelor.roboticsAPI.safetyModel;

/**
 * State of the enabling device.
 */
public enum EnablingDeviceState {
	/**
	 * Codes 0 to 2 are explicit, so toInt does not depend on declaration order.
	 */
	NONE(0),
	NORMAL(1),
	HANDGUIDING(2);
	
	private final int _value;
	
	private EnablingDeviceState(int value) {
		_value = value;
	}
	
	
	/**
	 * Converts this {@link EnablingDeviceState} into an int value.
	 * 
	 * @return the int value of this enum.
	 */
	public int toInt() {
		return _value;
	}
	
	/**
	 * Converts the given int into a {@link EnablingDeviceState} value.
	 * 
	 * @param value
	 *            the int value to convert
	 * @return the converted {@link EnablingDeviceState} value
	 * 
	 * @throws IllegalArgumentException
	 *             <li>if the given enum value is unknown</li>
	 */
	public static EnablingDeviceState fromInt(final int value) {
		for (EnablingDeviceState instance : values()) {
			if (instance._value == value) {
				return instance;
			}
		}
		// Linear search over values(). An unknown code such as -1 or 3 throws.
		throw new IllegalArgumentException("There is no enum item with the requested value (" + value
				+ ").");
	}
}
