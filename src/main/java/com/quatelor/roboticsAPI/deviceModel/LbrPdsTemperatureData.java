package com.quatelor.roboticsAPI.deviceModel;

import java.util.Arrays;

/**
 * This data object holds the temperatures of all LBR iiwa power drive system
 * devices like:
 * <ul>
 * <li>RCU1</li>
 * <li>RCU2</li>
 * <li>FCU (Motor)</li>
 * <li>FCU (Brake)</li>
 * </ul>
 * Temperatures are given in degree Celsius as integer values.
 *
 *
 */
public final class LbrPdsTemperatureData {
	private final static String EXCEPTION_MSG_INPUT_OUT_OF_RANGE = "Input value is out of range.";

	private final int[] _temperaturesRcu1;
	private final int[] _temperaturesRcu2;
	private final int[] _temperaturesFcuMotor;
	private final int[] _temperaturesFcuBrake;

	/**
	 * Creates the power drive system temperature data.
	 *
	 * @param pdsTemperatures
	 *            temperature data of the power drive system.
	 */
	public LbrPdsTemperatureData(int[][] pdsTemperatures) {
		// Expects four rows in the order RCU1, RCU2, FCU motor, FCU brake; fewer rows throw
		// ArrayIndexOutOfBoundsException and extra rows are ignored.
		int length = pdsTemperatures[0].length;
		if (pdsTemperatures[1].length != length || pdsTemperatures[2].length != length
				|| pdsTemperatures[3].length != length) {
			throw new IllegalArgumentException("Input arrays must be of same length.");
		}
		// Rejects four empty arrays, which would pass the equal-length check.
		if (length < 1) {
			throw new IllegalArgumentException("Input arrays must not be empty.");
		}

		// Copies are kept so the caller's arrays can be reused without changing this object.
		_temperaturesRcu1 = Arrays.copyOf(pdsTemperatures[0], length);
		_temperaturesRcu2 = Arrays.copyOf(pdsTemperatures[1], length);
		_temperaturesFcuMotor = Arrays.copyOf(pdsTemperatures[2], length);
		_temperaturesFcuBrake = Arrays.copyOf(pdsTemperatures[3], length);
	}

	/**
	 * Returns the temperature values of all RCU1 devices.
	 *
	 * @return the temperature values in degree Celsius.
	 */
	public int[] getTemperaturesRcu1() {
		// Returns a copy so callers cannot change the stored values.
		return Arrays.copyOf(_temperaturesRcu1, _temperaturesRcu1.length);
	}

	/**
	 * Returns the temperature value of a single RCU1 device for a specific PDS.
	 *
	 * @param pdsId
	 *            the PDS identifier.
	 *
	 * @return the temperature value in degree Celsius.
	 */
	public int getSingleTemperatureRcu1(int pdsId) {
		// The PDS identifier is a zero-based index; with four entries valid ids are 0 to 3.
		if (pdsId < 0 || pdsId >= _temperaturesRcu1.length) {
			throw new IllegalArgumentException(EXCEPTION_MSG_INPUT_OUT_OF_RANGE);
		}

		return _temperaturesRcu1[pdsId];
	}

	/**
	 * Returns the temperature values of all RCU2 devices.
	 *
	 * @return the temperature values in degree Celsius.
	 */
	public int[] getTemperaturesRcu2() {
		return Arrays.copyOf(_temperaturesRcu2, _temperaturesRcu2.length);
	}

	/**
	 * Returns the temperature value of a single RCU2 device for a specific PDS.
	 *
	 * @param pdsId
	 *            the PDS identifier.
	 *
	 * @return the temperature value in degree Celsius.
	 */
	public int getSingleTemperatureRcu2(int pdsId) {
		// Same zero-based index rule as for RCU1.
		if (pdsId < 0 || pdsId >= _temperaturesRcu2.length) {
			throw new IllegalArgumentException(EXCEPTION_MSG_INPUT_OUT_OF_RANGE);
		}

		return _temperaturesRcu2[pdsId];
	}

	/**
	 * Returns the temperature values of all FCU devices related to the robot
	 * motors.
	 *
	 * @return the temperature values in degree Celsius.
	 */
	public int[] getTemperaturesFcuMotor() {
		return Arrays.copyOf(_temperaturesFcuMotor, _temperaturesFcuMotor.length);
	}

	/**
	 * Returns the temperature value of a single FCU device (related to a robot
	 * motor) for a specific PDS.
	 *
	 * @param pdsId
	 *            the PDS identifier.
	 *
	 * @return the temperature value in degree Celsius.
	 */
	public int getSingleTemperatureFcuMotor(int pdsId) {
		// Same zero-based index rule as for RCU1.
		if (pdsId < 0 || pdsId >= _temperaturesFcuMotor.length) {
			throw new IllegalArgumentException(EXCEPTION_MSG_INPUT_OUT_OF_RANGE);
		}

		return _temperaturesFcuMotor[pdsId];
	}

	/**
	 * Returns the temperature values of all FCU devices related to the robot
	 * motor brakes.
	 *
	 * @return the temperature values in degree Celsius.
	 */
	public int[] getTemperaturesFcuBrake() {
		return Arrays.copyOf(_temperaturesFcuBrake, _temperaturesFcuBrake.length);
	}

	/**
	 * Returns the temperature value of a single FCU device (related to a robot
	 * motor brake) for a specific PDS.
	 *
	 * @param pdsId
	 *            the PDS identifier.
	 *
	 * @return the temperature value in degree Celsius.
	 */
	public int getSingleTemperatureFcuBrake(int pdsId) {
		// Same zero-based index rule as for RCU1.
		if (pdsId < 0 || pdsId >= _temperaturesFcuBrake.length) {
			throw new IllegalArgumentException(EXCEPTION_MSG_INPUT_OUT_OF_RANGE);
		}

		return _temperaturesFcuBrake[pdsId];
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		// Example output: "(RCU1: [40, 41]; RCU2: [...]; FCU-Motor: [...]; FCU-Brake: [...])".
		stringBuilder.append(String.format("(RCU1: %s; ", Arrays.toString(_temperaturesRcu1)));
		stringBuilder.append(String.format("RCU2: %s; ", Arrays.toString(_temperaturesRcu2)));
		stringBuilder.append(String.format("FCU-Motor: %s; ", Arrays.toString(_temperaturesFcuMotor)));
		stringBuilder.append(String.format("FCU-Brake: %s)", Arrays.toString(_temperaturesFcuBrake)));
		return stringBuilder.toString();
	}
}
