package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The TorqueStatistic class describes statistical properties of the torque for a TorqueEvaluator
 * object. It provides the maximum absolute torque values of the robots' motors measured between
 * start and end of evaluation.
 */
public final class TorqueStatistic
{
	private final double[] _torqueValues;
	private final Date _startTimestamp;
	private final Date _stopTimestamp;
	private final boolean _areDataValid;
	private final boolean _isTorqueMeasured;

	/**
	 * Creates new statistical description of a completed torque evaluation using the evaluated
	 * torque values enclosed in a double array. The double array passed into this constructor
	 * contains the evaluated maximum absolute torque values of all the motors of the related
	 * device. Starting time and ending time indicates the period of torque monitoring on the
	 * underlying device.
	 * 
	 * @param torqueValues
	 *            the evaluated torque values which are enclosed into an array. Order of the values
	 *            is same as order of positioning axes' motors.
	 * @param startTime
	 *            the start time of the evaluation.
	 * @param stopTime
	 *            the end time of the evaluation.
	 * @param areDataValid
	 *            indicates if statistic is valid or not.
	 * @param isTorqueMeasured
	 *            indicates if the underlying device was able to measure torque values.
	 */
	public TorqueStatistic(double[] torqueValues, Date startTime, Date stopTime,
			boolean areDataValid, boolean isTorqueMeasured)
	{
		// Defensive copies of the array and dates keep the statistic immutable against later
		// changes by the caller; a null torqueValues throws NullPointerException here.
		_torqueValues = Arrays.copyOf(torqueValues, torqueValues.length);
		_startTimestamp = startTime != null ? (Date) startTime.clone() : null;
		_stopTimestamp = stopTime != null ? (Date) stopTime.clone() : null;
		_areDataValid = areDataValid;
		_isTorqueMeasured = isTorqueMeasured;
	}

	/**
	 * Returns the start time for a statistic.
	 * 
	 * @return the start time or <code>null</code> if it is not set.
	 */
	public Date getStartTimestamp()
	{
		return _startTimestamp != null ? (Date) _startTimestamp.clone() : null;
	}

	/**
	 * Returns the end time for a statistic.
	 * 
	 * @return the end time or <code>null</code> if it is not set.
	 */
	public Date getStopTimestamp()
	{
		return _stopTimestamp != null ? (Date) _stopTimestamp.clone() : null;
	}

	/**
	 * Indicates whether all data was sampled successfully and is therefore valid.
	 * 
	 * @return <code>true</code> if data is valid, otherwise <code>false</code>
	 */
	public boolean areDataValid()
	{
		return _areDataValid;
	}

	/**
	 * Returns the evaluated maximum absolute torque values of the motors as double array. Index i
	 * holds the value for axis A(i+1).
	 * 
	 * @return a double array with the maximum absolute torque values of all axes.
	 */
	public double[] getMaxAbsTorqueValues()
	{
		// Returns a fresh copy each time so callers cannot alter the stored values.
		return Arrays.copyOf(_torqueValues, _torqueValues.length);
	}

	/**
	 * Returns the evaluated maximum absolute torque value of the motor according to the provided
	 * axis as double.
	 * 
	 * @param joint
	 *            the joint whose torque value is returned
	 * 
	 * @return the torque value with the greatest absolute value as double of the given joint.
	 */
	public double getSingleMaxAbsTorqueValue(JointEnum joint)
	{
		// Indexes directly by joint.toInt(); a joint beyond the number of measured axes throws
		// ArrayIndexOutOfBoundsException.
		return _torqueValues[joint.toInt()];
	}

	/**
	 * Indicates whether underlying device was able to monitor torque values.
	 * 
	 * @return <code>true</code> if the TorqueEvaluator object was able to measure torque values,
	 *         <code>false</code> otherwise.
	 */
	public boolean isTorqueMeasured()
	{
		return _isTorqueMeasured;
	}

	/**
	 * Returns a string representation of the TorqueStatistic object in a human-readable form.
	 * 
	 * @return description of the torque evaluation.
	 */
	@Override
	public String toString()
	{
		final String newLine = "\n";

		StringBuilder result = new StringBuilder();
		// Formatters are created per call because SimpleDateFormat and DecimalFormat are not
		// thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		// One decimal with HALF_UP rounding, so 12.25 prints as 12.3 rather than the default
		// HALF_EVEN result.
		DecimalFormat decimalFormat = new DecimalFormat("#0.0");
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

		long durationSeconds = 0;

		Date startTime = getStartTimestamp();
		Date stopTime = getStopTimestamp();
		if (startTime != null && stopTime != null)
		{
			// Integer division truncates to whole seconds, e.g. 2999 ms gives 2; if either
			// timestamp is missing the duration stays 0. A stop before start gives a negative
			// value.
			durationSeconds = (stopTime.getTime() - startTime.getTime()) / 1000;
		}

		result.append("Data valid : " + (areDataValid() ? "True" : "False") + newLine);
		result.append("Measured torque : " + (isTorqueMeasured() ? "True" : "False") + newLine);
		result.append("Start of evaluation: "
				+ (startTime != null ? dateFormat.format(startTime) : "-") + newLine);
		result.append("End of evaluation: "
				+ (stopTime != null ? dateFormat.format(stopTime) : "-") + newLine);
		result.append("Duration of evaluation: " + durationSeconds + " sec." + newLine);

		result.append("Maximum absolute torques:" + newLine);
		for (int i = 0; i < _torqueValues.length; i++)
		{
			// Axis labels are 1-based: index 0 prints as A1.
			result.append("A" + (i + 1) + ": " + decimalFormat.format(_torqueValues[i]) + " [Nm]"
					+ newLine);
		}

		return result.toString();
	}

}
