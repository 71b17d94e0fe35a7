/*
 * Input holding its value in memory instead of reading it by request; the constructor and setValue
 * store it, turning a Boolean into a number through CommonUtil.booleanToInt for BOOLEAN inputs.
 */
package com.quatelor.roboticsAPI.ioModel;

import com.quatelor.util.CommonUtil;
import com.quatelor.roboticsAPI.controllerModel.Controller;

public class MockedInput extends Input {
	private Number _value;

	public MockedInput(Controller controller, String ioGroup, String outputName,
			IOTypes dataType, int bitSize, Object initialValue) {
		super(controller, ioGroup, outputName, dataType, bitSize);
		if (dataType == IOTypes.BOOLEAN) {
			this._value = CommonUtil.booleanToInt((Boolean) initialValue);
		} else {
			// Other types need a Number here, or the cast throws ClassCastException.
			this._value = (Number) initialValue;
		}
	}

	@Override
	public Number getIOValue() {
		return _value;
	}

	public void setValue(Object value) {
		if (getDataType() == IOTypes.BOOLEAN) {
			this._value = CommonUtil.booleanToInt((Boolean) value);
		} else {
			this._value = (Number) value;
		}
	}
}
