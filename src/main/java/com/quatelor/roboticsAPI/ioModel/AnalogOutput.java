package com.quatelor.roboticsAPI.ioModel;

import com.quatelor.roboticsAPI.controllerModel.Controller;

/**
 * Implementation of an analog output
 */
public class AnalogOutput extends Output {
	/**
	 * Inclusive bounds checked by validateValue for every written value.
	 */
	private double _rangeStart, _rangeEnd;

	/**
	 * Creates a new analog output
	 * 
	 * @param controller
	 *            Controller for the IO
	 * @param ioGroupName
	 *            Name of the IO-Group
	 * @param ioName
	 *            Name of the output
	 * @param ioDataType
	 *            Type of the output
	 * @param bitSize
	 *            bit size of the output
	 * @param rangeStart
	 *            Minimum valid value for the output
	 * @param rangeEnd
	 *            Maximum valid value for the output
	 */
	public AnalogOutput(Controller controller, String ioGroupName, String ioName, IOTypes ioDataType, int bitSize,
			double rangeStart, double rangeEnd) {
		super(controller, ioGroupName, ioName, ioDataType, bitSize);
		this._rangeStart = rangeStart;
		this._rangeEnd = rangeEnd;
	}

	@Override
	public double getRangeStart() {
		return _rangeStart;
	}

	@Override
	public double getRangeEnd() {
		return _rangeEnd;
	}

	/**
	 * @see com.quatelor.roboticsAPI.ioModel.Output#validateValue(java.lang.Number)
	 * @throws IllegalArgumentException
	 *             value is out of range
	 */
	@Override
	public void validateValue(Number value) {
		double val = value.doubleValue();
		// Both bounds are inclusive: a range [0, 10] accepts 0 and 10 but rejects 10.001.
		if (val < _rangeStart || val > _rangeEnd) {
			throw new IllegalArgumentException(String.format("Value %f is out of the supported range [%f, %f]", val,
					_rangeStart, _rangeEnd));
		}
	}
}
