package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.io.IIoDefinition;
import com.quatelor.roboticsAPI.ioModel.IOTypes;

/**
 * This condition checks if the value on an {@link IIoDefinition} is in between minimum value and maximum value that are
 * specified in the constructor.
 * <p>
 * Boolean IOs are not supported by this condition.
 *
 */
public class IORangeCondition extends IoCondition {
	/**
	 * Stored as given. The order check converts to double for ANALOG and to int for INTEGER or
	 * UNSIGNED_INTEGER, so for integer IOs fractional parts are dropped before the min and max
	 * comparison.
	 */
	private final Number _minIOValue;
	private final Number _maxIOValue;

	/**
	 * Creates a new {@link IORangeCondition}
	 *
	 * @param aIOData
	 *            The {@link IIoDefinition} to retrieve the value from.
	 * @param minIOValue
	 *            Minimal range value.
	 * @param maxIOValue
	 *            Maximal range value.
	 *
	 * @throws IllegalArgumentException
	 *             if the mandatory arguments are missing, if the IO is of type boolean, or if an IO configured with
	 *             minimum value larger than maximum value.
	 */
	public IORangeCondition(IIoDefinition aIOData, Number minIOValue, Number maxIOValue) {
		super(aIOData);
		if (minIOValue == null) {
			throw new IllegalArgumentException("minIOValue is null");
		}
		if (maxIOValue == null) {
			throw new IllegalArgumentException("maxIOValue is null");
		}

		// Equal min and max values pass. Types other than BOOLEAN, ANALOG, INTEGER and
		// UNSIGNED_INTEGER skip the order check entirely.
		final IOTypes ioType = aIOData.getType();
		if (ioType.equals(IOTypes.BOOLEAN)) {
			throw new IllegalArgumentException(String.format(
					"The data type (%s) is not supported by this condition. For Inputs of type boolean use BooleanIOCondition.",
					ioType));
		} else if (ioType.equals(IOTypes.ANALOG) && minIOValue.doubleValue() > maxIOValue.doubleValue()) {
			throw new IllegalArgumentException(
					String.format("The minValue parameter (%s) must be smaller than the maxValue parameter (%s).",
							minIOValue, maxIOValue));
		} else if ((ioType.equals(IOTypes.INTEGER) || ioType.equals(IOTypes.UNSIGNED_INTEGER))
				&& minIOValue.intValue() > maxIOValue.intValue()) {
			throw new IllegalArgumentException(
					String.format("The minValue parameter (%s) must be smaller than the maxValue parameter (%s).",
							minIOValue, maxIOValue));
		} else {
			this._minIOValue = minIOValue;
			this._maxIOValue = maxIOValue;
		}
	}

	/**
	 * @return Minimal range value.
	 */
	public Number getMinIOValue() {
		return _minIOValue;
	}

	/**
	 * @return Maximal range value.
	 */
	public Number getMaxIOValue() {
		return _maxIOValue;
	}

	@Override
	public String toString() {
		return String.format("'IORangeCondition: minIOValue (%s) =< Value of %s <= maxIOValue (%s)'", _minIOValue,
				getIoDefinition().getName(), _maxIOValue);
	}
}
