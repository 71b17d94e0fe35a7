package com.quatelor.roboticsAPI.ioModel;

import com.quatelor.io.IIoDefinition;
import com.quatelor.io.IoUtil;
import com.quatelor.util.CommonUtil;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.requestModel.ReadIORequest;

import java.util.Observable;

/**
 * Base class for Input and Output
 * 
 *
 */
public abstract class AbstractIO extends Observable implements IIoDefinition {
	/**
	 * All IO metadata is fixed at construction. Only the value lives on the controller and is
	 * fetched on every read.
	 */
	private final IOTypes _dataType;
	private final String _ioGroupName, _ioName;
	private final Controller _controller;
	private final int _bitSize;

	/**
	 * Creates a new IO
	 * 
	 * @param controller
	 *            Controller this IO belongs to
	 * @param ioGroupName
	 *            Name of the IO group
	 * @param ioName
	 *            Name of the IO
	 * @param ioDataType
	 *            Data type of the IO
	 * @param bitSize
	 *            bit size of the IO
	 */
	protected AbstractIO(Controller controller, String ioGroupName, String ioName, IOTypes ioDataType, int bitSize) {
		_dataType = ioDataType;
		_ioGroupName = ioGroupName;
		_ioName = ioName;
		_controller = controller;
		_bitSize = bitSize;
	}

	/**
	 * @return IO data type
	 */
	public IOTypes getDataType() {
		return _dataType;
	}

	/**
	 * @return IO group of this IO
	 */
	public String getIOGroupName() {
		return _ioGroupName;
	}

	/**
	 * @return name of this IO
	 */
	public String getIOName() {
		return _ioName;
	}

	/**
	 * @return Controller this IO belongs to
	 */
	public Controller getController() {
		return _controller;
	}

	/**
	 * @return bit size of this IO
	 */
	public int getBitSize() {
		return _bitSize;
	}

	@Override
	public String getId() {
		return IoUtil.joinIoId(_ioGroupName, _ioName);
	}

	@Override
	public String getName() {
		return _ioName;
	}

	@Override
	public String getGroupName() {
		return _ioGroupName;
	}

	/**
	 * @return an empty text, the IOs of a group carry no description
	 */
	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public String getControllerName() {
		return _controller.getName();
	}

	@Override
	public IOTypes getType() {
		return _dataType;
	}

	/**
	 * @return true for {@link IOTypes#INTEGER} IOs
	 */
	@Override
	public boolean isSigned() {
		return _dataType == IOTypes.INTEGER;
	}

	/**
	 * @return the lowest value of the IO; unbounded unless the IO defines a range
	 */
	@Override
	public double getRangeStart() {
		return Double.NEGATIVE_INFINITY;
	}

	/**
	 * @return the highest value of the IO; unbounded unless the IO defines a range
	 */
	@Override
	public double getRangeEnd() {
		return Double.POSITIVE_INFINITY;
	}

	/**
	 * Returns a {@link ReadIORequest} for this I/O
	 * 
	 * @return a {@link ReadIORequest} for this I/O
	 */
	protected abstract ReadIORequest getReadIORequest();

	/**
	 * Requests the current value of the IO from the controller.
	 * 
	 * @return Value of the IO
	 * @throws IllegalStateException
	 *             the request did not get a result
	 */
	public Number getIOValue() {
		// Each call sends a new request to the controller; values are not cached.
		final ReadIORequest req = getReadIORequest();
		_controller.getRequestService().performRequest(req);
		if (req.hasResult()) {
			return req.getResult();
		}
		// A request that completes without a result is reported as an error rather than returned
		// as null.
		throw new IllegalStateException("ReadIORequest did not get a result!");
	}

	/**
	 * Returns true if the IO is declared as a boolean IO
	 * 
	 * @return true if the IO is declared as a boolean IO
	 */
	public boolean isBoolean() {
		if (getDataType() == IOTypes.BOOLEAN) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the IO is declared as a byte IO which is a 8 bit big (un)signed integer IO
	 * 
	 * @return true if the IO is declared as a byte IO
	 */
	public boolean isByte() {
		// Signed or unsigned IOs of up to 8 bits count as byte IOs. An unsigned value above 127
		// wraps in byteValue, e.g. 200 becomes -56.
		if (getBitSize() <= 8 && (getDataType() == IOTypes.UNSIGNED_INTEGER || getDataType() == IOTypes.INTEGER)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the IO is declared as an integer IO which is a 32 bit big (un)signed integer IO
	 * 
	 * @return true if the IO is declared as an integer IO
	 */
	public boolean isInteger() {
		// Unsigned IOs are limited to 31 bits so every value fits a positive int; signed IOs may
		// use all 32 bits.
		if (getDataType() == IOTypes.INTEGER && getBitSize() <= 32
				|| getDataType() == IOTypes.UNSIGNED_INTEGER && getBitSize() <= 31) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the IO is declared as a long IO which is a 64 bit big (un)signed integer IO. Note that unsigned
	 * long values are limited to the range of signed longs so bit 63 is always the sign bit
	 * 
	 * @return true if the IO is declared as a long IO
	 */
	public boolean isLong() {
		// Unsigned IOs are limited to 63 bits so every value fits a positive long; signed IOs may
		// use all 64 bits.
		if (getDataType() == IOTypes.INTEGER && getBitSize() <= 64
				|| getDataType() == IOTypes.UNSIGNED_INTEGER && getBitSize() <= 63) {
			return true;
		}
		return false;
	}

	/**
	 * Requests the value of the IO and returns it as a boolean value
	 * 
	 * @return Value of the IO
	 * @throws IllegalStateException
	 *             the IO is not a boolean IO
	 */
	public boolean getBooleanIOValue() {
		if (!isBoolean()) {
			throw new IllegalStateException(String.format("The IO '%s.%s' is not a boolean IO", getIOGroupName(),
					getIOName()));
		}

		return CommonUtil.numberToBoolean(getIOValue());
	}

	/**
	 * Requests the value of the IO and returns it as a byte value
	 * 
	 * @return Value of the IO
	 * @throws IllegalStateException
	 *             the IO is not a byte IO
	 */
	public byte getByteIOValue() {
		if (!isByte()) {
			throw new IllegalStateException(String.format("The IO '%s.%s' is not a byte IO", getIOGroupName(),
					getIOName()));
		}

		// The type is checked before reading, so no controller request is sent for an IO of the
		// wrong type.
		return getIOValue().byteValue();
	}

	/**
	 * Requests the value of the IO and returns it as a int value
	 * 
	 * @return Value of the IO
	 * @throws IllegalStateException
	 *             the IO is not an int IO
	 */
	public int getIntIOValue() {
		if (!isInteger()) {
			throw new IllegalStateException(String.format("The IO '%s.%s' is not an int IO", getIOGroupName(),
					getIOName()));
		}

		return getIOValue().intValue();
	}

	/**
	 * Requests the value of the IO and returns it as a long value
	 * 
	 * @return Value of the IO
	 * @throws IllegalStateException
	 *             the IO is not a long IO
	 */
	public long getLongIOValue() {
		if (!isLong()) {
			throw new IllegalStateException(String.format("The IO '%s.%s' is not a long IO", getIOGroupName(),
					getIOName()));
		}

		return getIOValue().longValue();
	}

}
