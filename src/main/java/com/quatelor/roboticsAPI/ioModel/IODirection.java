package com.quatelor.roboticsAPI.ioModel;

/**
 * Direction of an IO.
 */
public enum IODirection {
	INPUT, OUTPUT;

	/**
	 * Returns the direction whose name equals the given text, ignoring case, e.g. "Output".
	 * 
	 * @param name
	 *            name of the direction
	 * @return the direction
	 * @throws IllegalArgumentException
	 *             no direction has this name
	 */
	public static IODirection valueOfIgnoreCase(String name) {
		// Case-insensitive match. A null name matches nothing and ends in the exception.
		for (IODirection direction : values()) {
			if (direction.name().equalsIgnoreCase(name)) {
				return direction;
			}
		}
		throw new IllegalArgumentException("Unknown IO direction: " + name);
	}
}
