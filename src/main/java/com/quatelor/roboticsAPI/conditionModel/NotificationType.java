package com.quatelor.roboticsAPI.conditionModel;

/**
 * The int values work as bit flags, since ALL (3) equals ON_ENABLE (1) combined with MISSED_EVENTS
 * (2).
 */
public enum NotificationType {
	/**
	 * Only edges that occur while the observer is enabled are notified.
	 */
	EDGES_ONLY(0),
	/**
	 * In addition to the edges, an already active condition is notified when the observer is enabled.
	 */
	ON_ENABLE(1),
	/**
	 * In addition to the edges, edges missed while the observer was disabled are notified when the observer is
	 * enabled.
	 */
	MISSED_EVENTS(2),
	/**
	 * Combination of {@link #ON_ENABLE} and {@link #MISSED_EVENTS}.
	 */
	ALL(3);
	private final int _value;

	NotificationType(int value) {
		_value = value;
	}

	public int toInt() {
		return _value;
	}
}
