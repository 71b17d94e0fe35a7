package com.quatelor.roboticsAPI.deviceModel;

/**
 * Temperature data for a LBR iiwa robot including its joint and power drive
 * system (PDS) temperatures. Temperatures are given in degree Centigrade as
 * integer values.
 *
 * 
 */
public final class LbrTemperatureData {
	/**
	 * Inclusive bounds: -100 and 200 are accepted, -101 and 201 are rejected.
	 */
	private static final int TEMPERATURE_RANGE_MIN = -100;
	private static final int TEMPERATURE_RANGE_MAX = 200;

	private final LbrPdsTemperatureData _pdsTemperatureSensorData;
	private final LbrJointTemperatureData _jointTemperatureSensorData;

	/**
	 * Creates the temperature data.
	 *
	 * @param pdsTemperatures
	 *            the temperatures of all sensors related to the power drive
	 *            system ordered as follows:
	 *            <ul>
	 *            <li>RCU1</li>
	 *            <li>RCU2</li>
	 *            <li>FCU-Motor</li>
	 *            <li>FCU-Brake</li>
	 *            </ul>
	 * @param jointTemperatures
	 *            the temperatures of all joint related sensors ordered as
	 *            follows:
	 *            <ul>
	 *            <li>Motor Sensor 1</li>
	 *            <li>Motor Sensor 2</li>
	 *            <li>JTS 1</li>
	 *            <li>JTS 2</li>
	 *            </ul>
	 *
	 * @throws IllegalArgumentException
	 *             if any input array contains a value which is out of the range
	 *             [-100°, 200°] C.
	 */
	public LbrTemperatureData(int[][] pdsTemperatures, int[][] jointTemperatures) {
		// The range check runs before the shape checks of the nested constructors, so a null row
		// causes a NullPointerException here and out-of-range values are reported before length
		// errors.
		if (outOfTemperatureRange(pdsTemperatures) || outOfTemperatureRange(jointTemperatures)) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("Any temperature value is out of range [");
			stringBuilder.append(Integer.toString(TEMPERATURE_RANGE_MIN));
			stringBuilder.append(", ");
			stringBuilder.append(Integer.toString(TEMPERATURE_RANGE_MAX));
			stringBuilder.append("].");
			throw new IllegalArgumentException(stringBuilder.toString());
		}

		_pdsTemperatureSensorData = new LbrPdsTemperatureData(pdsTemperatures);
		_jointTemperatureSensorData = new LbrJointTemperatureData(jointTemperatures);
	}

	/**
	 * Returns true on the first value outside the inclusive range; an empty outer array or empty
	 * rows count as in range.
	 */
	private static boolean outOfTemperatureRange(int[][] temperatureArray) {
		for (int[] temperatureValues : temperatureArray) {
			for (int temperatureValue : temperatureValues) {
				if ((temperatureValue < TEMPERATURE_RANGE_MIN) || (temperatureValue > TEMPERATURE_RANGE_MAX)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns all temperatures related to the LBR iiwa power drive system.
	 *
	 * @return all PDS temperatures in degree Centigrade.
	 */
	public LbrPdsTemperatureData getPdsTemperatureSensorData() {
		return _pdsTemperatureSensorData;
	}

	/**
	 * Returns all temperatures related to LBR iiwa joints.
	 *
	 * @return all joint temperatures in degree Centigrade.
	 */
	public LbrJointTemperatureData getJointTemperatureSensorData() {
		return _jointTemperatureSensorData;
	}

	@Override
	public String toString() {
		// Example: "[(RCU1: ...); (Motor Sensor 1: ...)]", with PDS data first and joint data
		// second.
		return String.format("[%s; %s]", _pdsTemperatureSensorData.toString(), _jointTemperatureSensorData.toString());
	}
}
