/*
 * Output that stores written values in a field instead of sending write requests, so getIOValue
 * returns the last value set. The constructor starts each type at a matching zero, and setIOValue
 * still validates first.
 */
package com.quatelor.roboticsAPI.ioModel;

import com.quatelor.util.CommonUtil;
import com.quatelor.roboticsAPI.controllerModel.Controller;

public class MockedOutput extends Output {
	private Number _value;

	public MockedOutput(Controller controller, String ioGroup, String outputName,
			IOTypes dataType, int bitSize) {
		super(controller, ioGroup, outputName, dataType, bitSize);
		switch (dataType) {
		case ANALOG:
			this._value = 0.0;
			break;
		case INTEGER:
			this._value = 0;
			break;
		case UNSIGNED_INTEGER:
			this._value = 0;
			break;
		case BOOLEAN:
			this._value = CommonUtil.booleanToInt(false);
			break;
		default:
			this._value = null;
			break;
		}
	}

	@Override
	public Number getIOValue() {
		return _value;
	}

	@Override
	public void setIOValue(Number value) {
		validateValue(value);
		this._value = value;
	}
	
	/**
	 * Sets a boolean value
	 * 
	 * @param value
	 *            to set
	 */
	@Override
	public void setBooleanValue(boolean value) {
		// Stores the flag through CommonUtil.booleanToInt without checking the I/O type or sending
		// a request.
		this._value = CommonUtil.booleanToInt(value);
	}
}
