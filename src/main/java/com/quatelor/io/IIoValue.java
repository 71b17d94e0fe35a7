package com.quatelor.io;

/**
 * Current value and validity of one IO. Check isValid before using getValue; getValueAsBoolean
 * only applies to BOOLEAN definitions.
 */
public interface IIoValue {

	/**
	 * Returns the information for this IO value.
	 *
	 */
	public IIoDefinition getIoDefinition();

	/**
	 * Returns the current value of this IO.
	 * 
	 * @return the value of this IO value
	 */
	public Number getValue();

	/**
	 * Returns whether an IO value is currently valid for this IO value. If
	 * <code>true</code> is returned the value can be used for further
	 * interaction.
	 *
	 * @return <code>true</code> if the IO value is valid, {@code false}
	 *         otherwise
	 */
	public boolean isValid();

	/**
	 * Returns the boolean value of this IO value. This is only valid if the IO
	 * {@link #getIoDefinition() definition}
	 * {@link IIoDefinition#getType() type} is BOOLEAN.
	 * 
	 * @return the IO value
	 */
	public boolean getValueAsBoolean();
}
