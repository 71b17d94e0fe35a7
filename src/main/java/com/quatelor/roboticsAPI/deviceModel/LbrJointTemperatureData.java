package com.quatelor.roboticsAPI.deviceModel;

import java.util.Arrays;

/**
 * This data object holds the temperatures of all LBR iiwa joint related devices
 * like:
 * <ul>
 * <li>Motor sensor 1</li>
 * <li>Motor sensor 2</li>
 * <li>JTS 1</li>
 * <li>JTS 2</li>
 * </ul>
 * Temperatures are given in degree Celsius as integer values.
 * 
 * 
 */
public final class LbrJointTemperatureData {
	private final static String EXCEPTION_MSG_INPUT_OUT_OF_RANGE = "Input value is out of range.";

	private final int[] _temperaturesMotor1;
	private final int[] _temperaturesMotor2;
	private final int[] _temperaturesJts1;
	private final int[] _temperaturesJts2;

	/**
	 * Creates the joint temperature data.
	 * 
	 * @param jointTemperatures
	 *            temperatures of motor sensor 1, motor sensor 2, JTS 1 and JTS 2,
	 *            one array of equal length each.
	 */
	public LbrJointTemperatureData(int[][] jointTemperatures) {
		// Expects exactly four rows in the order motor 1, motor 2, JTS 1, JTS 2; fewer rows throw
		// ArrayIndexOutOfBoundsException and extra rows are ignored.
		int length = jointTemperatures[0].length;
		if (jointTemperatures[1].length != length || jointTemperatures[2].length != length
				|| jointTemperatures[3].length != length) {
			throw new IllegalArgumentException("Input arrays must be of same length.");
		}
		// Length is checked after equality, so four empty arrays pass the first check and are
		// rejected here.
		if (length < 1) {
			throw new IllegalArgumentException("Input arrays must not be empty.");
		}

		// Arrays are copied so later changes to the caller's arrays do not affect this object.
		_temperaturesMotor1 = Arrays.copyOf(jointTemperatures[0], length);
		_temperaturesMotor2 = Arrays.copyOf(jointTemperatures[1], length);
		_temperaturesJts1 = Arrays.copyOf(jointTemperatures[2], length);
		_temperaturesJts2 = Arrays.copyOf(jointTemperatures[3], length);
	}

	/**
	 * Returns the temperature values for all joint motor sensors 1.
	 * 
	 * @returns the temperature values for all motor sensors 1 in degree
	 *          Celsius.
	 */
	public int[] getTemperaturesMotor1() {
		// Returns a copy so callers cannot change the stored temperatures.
		return Arrays.copyOf(_temperaturesMotor1, _temperaturesMotor1.length);
	}

	/**
	 * Returns the temperature value for a joint motor sensor 1.
	 * 
	 * @returns the temperature value for a joint motor sensor 1 in degree
	 *          Celsius.
	 */
	public int getSingleTemperatureMotor1(JointEnum jointNumber) {
		// The joint's ordinal is used as the index, so J1 maps to index 0; joints beyond the array
		// length are rejected.
		int i = jointNumber.ordinal();
		// Ordinals are never negative, so only the upper bound needs checking.
		if (i >= _temperaturesMotor1.length) {
			throw new IllegalArgumentException(EXCEPTION_MSG_INPUT_OUT_OF_RANGE);
		}
		return _temperaturesMotor1[i];
	}

	/**
	 * Returns the temperature values for all joint motor sensors 2.
	 * 
	 * @returns the temperature values for all motor sensors 2 in degree
	 *          Celsius.
	 */
	public int[] getTemperaturesMotor2() {
		return Arrays.copyOf(_temperaturesMotor2, _temperaturesMotor2.length);
	}

	/**
	 * Returns the temperature value for a joint motor sensor 2.
	 * 
	 * @returns the temperature value for a joint motor sensor 2 in degree
	 *          Celsius.
	 */
	public int getSingleTemperatureMotor2(JointEnum jointNumber) {
		// Same ordinal-to-index rule as for motor sensor 1.
		int i = jointNumber.ordinal();
		if (i >= _temperaturesMotor2.length) {
			throw new IllegalArgumentException(EXCEPTION_MSG_INPUT_OUT_OF_RANGE);
		}
		return _temperaturesMotor2[i];
	}

	/**
	 * Returns the temperature values for all joint torque sensors 1.
	 * 
	 * @returns the temperature values for all torque sensors 1 in degree
	 *          Celsius.
	 */
	public int[] getJointTorqueSensorTemperatures1() {
		return Arrays.copyOf(_temperaturesJts1, _temperaturesJts1.length);
	}

	/**
	 * Returns the temperature value for a joint torque sensor 1.
	 * 
	 * @returns the temperature value for a joint torque sensor 1 in degree
	 *          Celsius.
	 */
	public int getSingleJointTorqueSensorTemperature1(JointEnum jointNumber) {
		// Same ordinal-to-index rule as for the motor sensors.
		int i = jointNumber.ordinal();
		if (i >= _temperaturesJts1.length) {
			throw new IllegalArgumentException(EXCEPTION_MSG_INPUT_OUT_OF_RANGE);
		}
		return _temperaturesJts1[i];
	}

	/**
	 * Returns the temperature values for all joint torque sensors 2.
	 * 
	 * @returns the temperature values for all torque sensors 2 in degree
	 *          Celsius.
	 */
	public int[] getJointTorqueSensorTemperatures2() {
		return Arrays.copyOf(_temperaturesJts2, _temperaturesJts2.length);
	}

	/**
	 * Returns the temperature value for a joint torque sensor 2.
	 * 
	 * @returns the temperature value for a joint torque sensor 2 in degree
	 *          Celsius.
	 */
	public int getSingleJointTorqueSensorTemperature2(JointEnum jointNumber) {
		// Same ordinal-to-index rule as for the motor sensors.
		int i = jointNumber.ordinal();
		if (i >= _temperaturesJts2.length) {
			throw new IllegalArgumentException(EXCEPTION_MSG_INPUT_OUT_OF_RANGE);
		}
		return _temperaturesJts2[i];
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		// Example output for two joints: "(Motor Sensor 1: [30, 31]; Motor Sensor 2: [...]; JTS 1:
		// [...]; JTS 2: [...])".
		stringBuilder.append(String.format("(Motor Sensor 1: %s; ", Arrays.toString(_temperaturesMotor1)));
		stringBuilder.append(String.format("Motor Sensor 2: %s; ", Arrays.toString(_temperaturesMotor2)));
		stringBuilder.append(String.format("JTS 1: %s; ", Arrays.toString(_temperaturesJts1)));
		stringBuilder.append(String.format("JTS 2: %s)", Arrays.toString(_temperaturesJts2)));
		return stringBuilder.toString();
	}
}
