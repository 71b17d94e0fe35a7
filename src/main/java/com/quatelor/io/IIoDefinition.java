package com.quatelor.io;

import com.quatelor.roboticsAPI.ioModel.IODirection;
import com.quatelor.roboticsAPI.ioModel.IOTypes;

/**
 * Represents static IO Information
 * 
 */
public interface IIoDefinition {

	/**
	 * Get the unique ID of this IO definition.
	 * 
	 * @return id of this ioDefinition
	 */
	public String getId();

	/**
	 * Get the name of this IO definition.
	 * 
	 * @return name of this IO definition
	 */
	public String getName();

	/**
	 * Get the name of the group of this IO.
	 * 
	 * @return group name
	 * @see #getName()
	 */
	public String getGroupName();

	/**
	 * Get the description of this IO definition.
	 * 
	 * @return description of this ioDefinition
	 */
	public String getDescription();

	/**
	 * Get the name of the controller to which this IO value is connected.
	 * 
	 * @return name of the controller
	 */
	public String getControllerName();

	/**
	 * Gets the direction of this IO definition. The direction defines whether
	 * the value is an input or an output.
	 * 
	 * @return direction of this IO definition
	 */
	public IODirection getDirection();

	/**
	 * Gets the type of this IO definition. The type determines whether this IO
	 * definition is representing a digital or an analog value. Additionally
	 * this indicates whether digital values are signed or unsigned.
	 * 
	 * @return type of this IO definition
	 */
	public IOTypes getType();

	/**
	 * Gets the number of bits of this IO definition. If this IO definition is
	 * digital this number indicates the number of bits used by the value.
	 * 
	 * @return the number of bits of this IO definition
	 */
	public int getBitSize();

	/**
	 * Gets whether this IO definition is defined to be signed. This is only
	 * valid if the IO definition is digital.
	 * 
	 * @return {@code true} if this IO value is signed, {@code false} otherwise.
	 */
	public boolean isSigned();

	/**
	 * Gets the analog range start of this IO value. This is only valid if the
	 * IO definition is analog.
	 * 
	 * @return the starting value of the range
	 */
	public double getRangeStart();

	/**
	 * Gets the analog range end of this IO value. This is only valid if the IO
	 * definition is analog.
	 * 
	 * @return the ending value of the range
	 */
	public double getRangeEnd();

}
