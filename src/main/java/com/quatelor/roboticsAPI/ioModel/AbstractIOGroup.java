package com.quatelor.roboticsAPI.ioModel;

import com.quatelor.util.CommonUtil;
import com.quatelor.roboticsAPI.controllerModel.Controller;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Common base class for all IO-Groups.
 */
public abstract class AbstractIOGroup {
	private String _ioGroupName;	
	private Controller _controller;
	
	private static final String ILLEGALARGUMENT_EX_INFO_NOTREGOUT = "' is not a registered output";
	/**
	 * Maps are keyed by IO name, and put replaces an earlier IO of the same name without notice.
	 * Inputs and outputs are kept separately, so one name can exist in both.
	 */
	private Map<String, Output> _outputs = new HashMap<String, Output>();
	private Map<String, Input> _inputs = new HashMap<String, Input>();

	/**
	 * Creates a new group by initializing the controller and group name
	 * 
	 * @param controller
	 *            Controller for the group
	 * @param ioGroupName
	 *            Name of the group
	 */
	public AbstractIOGroup(Controller controller, String ioGroupName) {
		this._ioGroupName = ioGroupName;
		this._controller = controller;
	}

	/**
	 * @return name of the group
	 */
	public String getIOGroupName() {
		return _ioGroupName;
	}	

	/**
	 * Adds a new analog output definition to the group.
	 * 
	 * @param ioName
	 *            Name of the IO
	 * @param ioType
	 *            Data type of the IO
	 * @param bitSize
	 *            bit size of the IO
	 * @param rangeStart
	 *            Minimum valid value for the output
	 * @param rangeEnd
	 *            Maximum valid value for the output
	 */
	protected void addAnalogOutput(String ioName, IOTypes ioType, int bitSize, double rangeStart, double rangeEnd) {
		// Values written later are checked against [rangeStart, rangeEnd] by
		// AnalogOutput.validateValue.
		_outputs.put(ioName, new AnalogOutput(_controller, _ioGroupName, ioName, ioType, bitSize, rangeStart, rangeEnd));
	}

	/**
	 * Adds a new output definition to the group.
	 * 
	 * @param ioName
	 *            Name of the IO
	 * @param ioType
	 *            Data type of the IO
	 * @param bitSize
	 *            bit size of the IO
	 * @throws IllegalArgumentException
	 *             An unsigned integer output has a bit size of 64 or more
	 */
	protected void addDigitalOutput(String ioName, IOTypes ioType, int bitSize) {
		// Values are handled as signed long, so an unsigned output of 64 bits could not be
		// represented. This matches the 63-bit limit in AbstractIO.isLong.
		if (ioType == IOTypes.UNSIGNED_INTEGER && bitSize >= 64) {
			throw new IllegalArgumentException(
					"Unsigned Integers are only suppported up to a bitsize of 63 bit!");
		}
		_outputs.put(ioName, new Output(_controller, _ioGroupName, ioName, ioType, bitSize));
	}

	/**
	 * Mocks an analog output.
	 * 
	 * @param ioName
	 *            Name of the IO
	 * @param ioType
	 *            Data type of the IO
	 * @param bitSize
	 *            bit size of the IO
	 * @param rangeStart
	 *            Minimum valid value for the output
	 * @param rangeEnd
	 *            Maximum valid value for the output
	 */
	protected void addMockedAnalogOutput(String ioName, IOTypes ioType, int bitSize, double rangeStart, double rangeEnd) {
		_outputs.put(ioName, new MockedAnalogOutput(_controller, _ioGroupName, ioName, ioType, bitSize, rangeStart,
				rangeEnd));
	}

	/**
	 * Mocks an output.
	 * 
	 * @param ioName
	 *            Name of the IO
	 * @param ioType
	 *            Data type of the IO
	 * @param bitSize
	 *            bit size of the IO
	 */
	protected void addMockedDigitalOutput(String ioName, IOTypes ioType, int bitSize) {
		_outputs.put(ioName, new MockedOutput(_controller, _ioGroupName, ioName, ioType, bitSize));
	}

	/**
	 * Adds a new input definition to the group.
	 * 
	 * @param ioName
	 *            Name of the IO
	 * @param ioType
	 *            Data type of the IO
	 * @param bitSize
	 *            bit size of the IO
	 */
	protected void addInput(String ioName, IOTypes ioType, int bitSize) {
		_inputs.put(ioName, new Input(_controller, _ioGroupName, ioName, ioType, bitSize));
	}	
	
	/**
	 * Adds a new mocked input to the IO group.
	 * 
	 * @param ioName
	 *            Name of the IO
	 * @param ioType
	 *            Data type of the IO
	 * @param bitSize
	 *            bit size of the IO
	 * @param initialValue
	 *            initial value
	 */
	protected void addMockedInput(String ioName, IOTypes ioType, int bitSize, Object initialValue) {
		_inputs.put(ioName, new MockedInput(_controller, _ioGroupName, ioName, ioType, bitSize, initialValue));
	}

	/**
	 * Sets the value of an integer output of the group
	 * 
	 * @param outputName
	 *            Name of the output in the group
	 * @param value
	 *            Value, which should be set
	 * 
	 * @throws IllegalArgumentException
	 *             Output was not defined
	 * @throws IllegalStateException
	 *             Output is not an integer output
	 */
	protected void setDigitalOutput(String outputName, Number value) {
		// Checking the key first turns an unknown name into an IllegalArgumentException instead of
		// a NullPointerException further down.
		if (!_outputs.containsKey(outputName)) {
			throw new IllegalArgumentException("'" + outputName + ILLEGALARGUMENT_EX_INFO_NOTREGOUT);
		}

		// Get Output
		Output output = _outputs.get(outputName);

		// Check if it is an integer output
		if (output.getDataType() != IOTypes.UNSIGNED_INTEGER && output.getDataType() != IOTypes.INTEGER) {
			throw new IllegalStateException("The output '" + outputName + "' is not an integer output");
		}

		// Any Number is narrowed to long, so a fractional part is dropped, e.g. 2.7 is written as
		// 2.
		output.setIOValue(value.longValue());
	}

	/**
	 * Sets the value of a boolean output of the group
	 * 
	 * @param outputName
	 *            Name of the output in the group
	 * @param value
	 *            Value, which should be set
	 * 
	 * @throws IllegalArgumentException
	 *             Output was not defined
	 * @throws IllegalStateException
	 *             Output is not a boolean output
	 */
	protected void setDigitalOutput(String outputName, boolean value) {
		if (!_outputs.containsKey(outputName)) {
			throw new IllegalArgumentException("'" + outputName + ILLEGALARGUMENT_EX_INFO_NOTREGOUT);
		}

		// Get Output
		Output output = _outputs.get(outputName);

		// Check if it is a boolean output
		if (output.getDataType() != IOTypes.BOOLEAN) {
			throw new IllegalStateException("The output '" + outputName + "' is not a boolean output");
		}

		output.setBooleanValue(value);
	}

	/**
	 * sets the value of a mocked input.
	 * 
	 * @param inputName
	 *            Name of the input in the group
	 * @param value
	 *            Value, which should be set
	 * @throws IllegalArgumentException
	 *             input was not defined
	 */
	protected void setMockedInput(String inputName, Object value) {
		if (!_inputs.containsKey(inputName)) {
			throw new IllegalArgumentException("'" + inputName + ILLEGALARGUMENT_EX_INFO_NOTREGOUT);
		}
		// Only inputs added through addMockedInput can be set; a plain Input fails this cast with
		// ClassCastException.
		final MockedInput input = (MockedInput) _inputs.get(inputName);
		input.setValue(value);
	}
	
	/**
	 * sets the value of an analog Output.
	 * 
	 * @param outputName
	 *            Name of the output in the group
	 * @param value
	 *            Value, which should be set
	 * @throws IllegalArgumentException
	 *             Output was not defined
	 * @throws IllegalStateException
	 *             Output is not an analog output
	 */
	protected void setAnalogOutput(String outputName, double value) {
		if (!_outputs.containsKey(outputName)) {
			throw new IllegalArgumentException("'" + outputName + ILLEGALARGUMENT_EX_INFO_NOTREGOUT);
		}

		Output output = _outputs.get(outputName);

		if (output.getDataType() != IOTypes.ANALOG) {
			throw new IllegalStateException("The output '" + outputName + "' is not an analog output");
		}

		// Passed on as a double; the range check happens in the output's validateValue.
		output.setIOValue(value);
	}

	/**
	 * Returns the value of the IO
	 * 
	 * @param ioName
	 *            Name of the IO
	 * @param isOutput
	 *            Type of the IO
	 * @return Value of the IO
	 * @throws IllegalStateException
	 *             IO is not an analog IO
	 */
	protected double getAnalogIOValue(String ioName, boolean isOutput) {
		// getIO throws IllegalArgumentException for an unknown name before the type check runs.
		AbstractIO io = getIO(ioName, isOutput);
		if (io.getDataType() != IOTypes.ANALOG) {
			throw new IllegalStateException("The IO '" + ioName + "' is not an analog IO");
		}
		return io.getIOValue().doubleValue();
	}

	/**
	 * Returns the value of the IO
	 * 
	 * @param ioName
	 *            Name of the IO
	 * @param isOutput
	 *            Type of the IO
	 * @return Value of the IO
	 * @throws IllegalStateException
	 *             IO is not a boolean IO
	 */
	protected boolean getBooleanIOValue(String ioName, boolean isOutput) {
		AbstractIO io = getIO(ioName, isOutput);
		if (io.getDataType() != IOTypes.BOOLEAN) {
			throw new IllegalStateException("The IO '" + ioName + "' is not a boolean IO");
		}

		return CommonUtil.numberToBoolean(io.getIOValue());
	}

	/**
	 * Returns the value of the IO
	 * 
	 * @param ioName
	 *            Name of the IO
	 * @param isOutput
	 *            Type of the IO
	 * 
	 * @return Value of the IO
	 * @throws IllegalStateException
	 *             IO is not a integer IO
	 */
	protected Long getNumberIOValue(String ioName, boolean isOutput) {
		AbstractIO io = getIO(ioName, isOutput);
		if (io.getDataType() != IOTypes.UNSIGNED_INTEGER && io.getDataType() != IOTypes.INTEGER) {
			throw new IllegalStateException("The IO '" + ioName + "' is not an integer IO");
		}

		return io.getIOValue().longValue();
	}

	/**
	 * Registers an already built IO under its own name. Output is tested before Input, and any
	 * other AbstractIO type is rejected. A null io fails both checks and throws
	 * NullPointerException on getClass.
	 */
	protected void addIO(final AbstractIO io) {
		if (io instanceof Output) {
			final Output output = (Output) io;
			_outputs.put(output.getIOName(), output);
		} else if (io instanceof Input) {
			final Input input = (Input) io;
			_inputs.put(input.getIOName(), input);
		} else {
			throw new IllegalArgumentException("unknown IO type " + io.getClass());
		}
	}

	/**
	 * Returns the IO defined by name and type as object
	 * 
	 * @param ioName
	 *            Name of the IO
	 * @param isOutput
	 *            true if output otherwise false
	 * @return IO object
	 */
	public AbstractIO getIO(String ioName, boolean isOutput) {
		// Both lookups throw IllegalArgumentException for names that are not registered.
		if (isOutput) {
			return getOutput(ioName);
		} else {
			return getInput(ioName);
		}
	}

	/**
	 * Returns the Inputobject for the given name
	 * 
	 * @param ioName
	 *            Name of the input
	 * @return Inputobject for the given name
	 */
	public Input getInput(String ioName) {
		Input input = _inputs.get(ioName);
		if (input == null) {
			throw new IllegalArgumentException("'" + ioName + "' is not a registered input");
		} else {
			return input;
		}
	}

	/**
	 * Returns the Output object for the given name
	 * 
	 * @param ioName
	 *            Name of the output
	 * @return Output object for the given name
	 */
	public Output getOutput(String ioName) {
		Output output = _outputs.get(ioName);
		if (output == null) {
			throw new IllegalArgumentException("'" + ioName + ILLEGALARGUMENT_EX_INFO_NOTREGOUT);
		} else {
			return output;
		}
	}

	/**
	 * Returns all inputs of the IO-Group
	 * 
	 * @return Unmodifiable collection of all inputs of the IO-Group
	 */
	public Collection<Input> getInputs() {
		// Read-only view over the live map, so IOs added later also appear in it.
		return Collections.unmodifiableCollection(_inputs.values());
	}

	/**
	 * Returns all outputs of the IO-Group
	 * 
	 * @return Unmodifiable collection of all outputs of the IO-Group
	 */
	public Collection<Output> getOutputs() {
		return Collections.unmodifiableCollection(_outputs.values());
	}
}
