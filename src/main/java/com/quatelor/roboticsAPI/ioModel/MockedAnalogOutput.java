/*
 * Analog output that keeps its value in a field instead of sending write requests, starting at
 * 0.0; setIOValue runs the inherited validation, then stores the value as a double for getIOValue
 * to return.
 */
package com.quatelor.roboticsAPI.ioModel;

import com.quatelor.roboticsAPI.controllerModel.Controller;

public class MockedAnalogOutput extends AnalogOutput {

	private double _value = 0.0;

	public MockedAnalogOutput(Controller controller, String ioGroup,
			String outputName, IOTypes dataType, int bitSize,
			double lowerAnalogIOValue, double upperAnalogIOValue) {
		super(controller, ioGroup, outputName, dataType, bitSize,
				lowerAnalogIOValue, upperAnalogIOValue);
	}

	@Override
	public Number getIOValue() {
		return _value;
	}

	@Override
	public void setIOValue(Number value) {
		validateValue(value);
		_value = value.doubleValue();
	}
}
