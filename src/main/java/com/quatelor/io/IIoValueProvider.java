package com.quatelor.io;

import java.util.Collection;

/**
 * Reads and writes IO values by definition. Call canSetValue before setValue, and register an
 * ICanSetValueListener to hear when that answer changes. IoUtil.validateValue gives the range
 * checks a setValue implementation can apply.
 */
public interface IIoValueProvider {

	/**
	 * Returns the IO value for the given IO definition.
	 * 
	 * @param ioDefinition
	 *            the IO definition
	 * @return the value
	 */
	public IIoValue getIoValue(IIoDefinition ioDefinition);

	/**
	 * Returns the IO values for the given group.
	 * 
	 * @param ioDefinitions
	 *            the group of the IO values
	 * @return the values associated with the group
	 */
	public Collection<IIoValue> getIoValues(Collection<IIoDefinition> ioDefinitions);

	/**
	 * Returns whether the value of the given IO can currently be set.
	 *
	 * @return <code>true</code> if the value can be set, <code>false</code>
	 *         otherwise
	 * @param ioDefinition
	 *            a subscribed io definition to check if value can be changed
	 *            via {@link #setValue(IIoDefinition, Number)} or
	 *            {@link #setValue(IIoDefinition, boolean)}
	 */
	public boolean canSetValue(IIoDefinition ioDefinition);

	/**
	 * Adds an observer which will be informed if the availability of
	 * {@link #canSetValue} changes.
	 * 
	 * @param observer
	 *            the observer to be added
	 */
	public void addCanSetValueListener(ICanSetValueListener observer);

	/**
	 * Removes an observer previously {@link #addCanSetValueListener attached}
	 * to this change.
	 * 
	 * @param observer
	 *            the observer to remove
	 */
	public void removeCanSetValueListener(ICanSetValueListener observer);

	/**
	 * Sets the value of an output IO to the provided value.
	 *
	 * @param ioDefinition
	 *            the IO which should be set
	 * @param value
	 *            the value to the set
	 */
	public void setValue(IIoDefinition ioDefinition, Number value);

	/**
	 * Sets the value of a digital output IO to the provided value.
	 *
	 * @param ioDefinition
	 *            the IO which should be set
	 * @param value
	 *            the value to the set
	 */
	public void setValue(IIoDefinition ioDefinition, boolean value);
}
