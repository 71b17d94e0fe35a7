package com.quatelor.roboticsAPI.ioModel;

import com.quatelor.io.IoUtil;
import com.quatelor.util.CommonUtil;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.requestModel.ReadIORequest;
import com.quatelor.roboticsAPI.requestModel.WriteIORequest;

/**
 * An Output object represents any output from the I/O-driver. It offers write
 * access to the current output value.
 */

public class Output extends AbstractIO {
	/**
	 * A new output object, which represents the output with the given
	 * parameters. Use methods of this class to comfortable read and write the
	 * output.
	 * 
	 * @param controller
	 *            reference to the associated controller
	 * @param ioGroup
	 *            IOGroup where the output belongs to
	 * @param outputName
	 *            Outputs name
	 * @param dataType
	 *            Datatype of the outputs
	 * @param bitSize
	 *            If the IO is of type {@link IOTypes#INTEGER
	 *            IOTypes#INTEGER}, {@link IOTypes#UNSIGNED_INTEGER
	 *            IOTypes#UNSIGNED_INTEGER} or {@link IOTypes#BOOLEAN
	 *            IOTypes#BOOLEAN} the size in Bit of the output. Must be 1 for
	 *            {@link IOTypes#BOOLEAN IOTypes#BOOLEAN}.
	 */
	public Output(Controller controller, String ioGroup, String outputName,
			IOTypes dataType, int bitSize) {
		super(controller, ioGroup, outputName, dataType, bitSize);
		// Checked after the super call, so the base constructor has already run when this throws.
		if (dataType == IOTypes.BOOLEAN && bitSize != 1) {
			throw new IllegalArgumentException(
					"Output of type BOOLEAN must have bitSize of 1!");
		}
	}

	/**
	 * Creates a request reading this IO as an output.
	 */
	@Override
	protected final ReadIORequest getReadIORequest() {
		return new ReadIORequest(getIOGroupName(), getIOName(), true,
				getDataType(), getBitSize());
	}

	@Override
	public IODirection getDirection() {
		return IODirection.OUTPUT;
	}

	/**
	 * Get a WriteIORequst depending on the type of the output and the value
	 * being set
	 * 
	 * @param ioValue
	 *            of the output
	 * @return WriteIORequest for this Value and Type combination
	 */
	protected WriteIORequest getWriteIORequest(Number ioValue) {
		WriteIORequest res;
		switch (getDataType()) {
		case ANALOG:
			res = new WriteIORequest(getIOGroupName(), getIOName(),
					ioValue.doubleValue());
			break;
		case INTEGER:
		case UNSIGNED_INTEGER:
			res = new WriteIORequest(getIOGroupName(), getIOName(),
					getDataType(), getBitSize(), ioValue);
			break;
		case BOOLEAN:
			res = new WriteIORequest(getIOGroupName(), getIOName(),
					CommonUtil.numberToBoolean(ioValue));
			break;
		default:
			throw new IllegalArgumentException("Unknown IOtype " + getDataType());
		}
		return res;
	}

	/**
	 * Only integer types are range-checked, and longValue truncates fractions before the check.
	 */
	public void validateValue(Number value) {
		switch (getDataType()) {
		case INTEGER:
		case UNSIGNED_INTEGER:
			IoUtil.validateDigitalOutput(value, getDataType(), getBitSize());
			break;
		default:
			break;

		}
	}

	/**
	 * Sets the value of the output
	 * 
	 * @param value
	 *            to set on the output
	 */
	public void setIOValue(Number value) {
		validateValue(value);
		// Validation must run first, so an out-of-range value throws before any request reaches
		// the controller.
		WriteIORequest req = getWriteIORequest(value);
		sendRequest(req);
	}

	/**
	 * Sets a boolean value
	 * 
	 * @param value
	 *            to set
	 */
	public void setBooleanValue(boolean value) {
		// Fails before sending so a non-boolean IO never receives a boolean write.
		if (!isBoolean()) {
			throw new IllegalStateException(String.format(
					"The IO '%s.%s' is not an boolean IO", getIOGroupName(),
					getIOName()));
		}
		sendRequest(new WriteIORequest(getIOGroupName(), getIOName(), value));

	}

	/**
	 * Sets a byte value
	 * 
	 * @param value
	 *            to set
	 */
	public void setByteValue(byte value) {
		// unsigned outputs take the unsigned value of the byte
		long val = getDataType() == IOTypes.UNSIGNED_INTEGER ? value & 0xFF
				: value;
		// For example, byte -1 becomes 255 on an unsigned output but stays -1 on a signed one.
		setIOValue(val);
	}

	/**
	 * Sets an integer value
	 * 
	 * @param value
	 *            to set
	 */
	public void setIntValue(int value) {
		// Widened to long so validation and the write request both see a Long.
		setIOValue((long) value);
	}

	public void setLongValue(long value) {
		setIOValue(value);
	}

	private void sendRequest(WriteIORequest request) {
		getController().getRequestService().performRequest(request);
		// A request with no result counts as failed and raises an IllegalStateException instead of
		// returning silently.
		if (!request.hasResult()) {
			throw new IllegalStateException(String.format(
					"Writing IO value IO %s of IO-group %s failed", getIOName(),
					getIOGroupName()));
		}
	}
}
