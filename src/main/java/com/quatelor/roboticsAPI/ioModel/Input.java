package com.quatelor.roboticsAPI.ioModel;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.requestModel.ReadIORequest;

/**
 * An Input object represents any input from the I/O-driver. It offers read
 * access to the current input value.
 */
public class Input extends AbstractIO {
	/**
	 * A new input object, which represents the input with the given parameters.
	 * Use methods of this class to comfortable read the input.
	 * 
	 * @param controller
	 *            reference to the associated controller
	 * @param inputGroup
	 *            IOGroup where the input belongs to
	 * @param inputName
	 *            Input name
	 * @param dataType
	 *            Datatype of the input
	 * @param bitSize
	 *            If the IO is of type {@link IOTypes#INTEGER
	 *            IOTypes#INTEGER}, {@link IOTypes#UNSIGNED_INTEGER
	 *            IOTypes#UNSIGNED_INTEGER} or {@link IOTypes#BOOLEAN
	 *            IOTypes#BOOLEAN} the size in Bit of the input.
	 */
	public Input(Controller controller, String inputGroup,
			String inputName, IOTypes dataType, int bitSize) {
		// The read request is built later from these values, so group, name, type and bit size are
		// fixed for this object's lifetime.
		super(controller, inputGroup, inputName, dataType, bitSize);
	}

	/**
	 * Creates a request reading this IO as an input.
	 */
	@Override
	protected ReadIORequest getReadIORequest() {
		// The false flag marks the request as reading an input; Output passes true for the same
		// constructor.
		return new ReadIORequest(getIOGroupName(), getIOName(), false,
				getDataType(), getBitSize());
	}

	@Override
	public IODirection getDirection() {
		return IODirection.INPUT;
	}
}
