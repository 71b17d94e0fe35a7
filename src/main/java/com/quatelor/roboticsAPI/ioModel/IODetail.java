package com.quatelor.roboticsAPI.ioModel;

/**
 * Configuration and last read value of one IO as reported by the controller.
 */
public class IODetail {
	/**
	 * Public mutable fields with no checks; any field may be unset.
	 */
	public String _ioGroup;
	public String _ioName;
	public IODirection _direction;
	public IOTypes _ioType;
	public int _bitSize;
	public boolean _signed;
	public String _description;
	/** Range of an analog IO. */
	public double _startRange, _endRange;
	/** Whether {@link #_value} holds a valid value. */
	public boolean _valid;
	public Number _value;
}
