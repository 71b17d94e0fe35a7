package com.quatelor.io;

import java.util.Collection;

/**
 * Represents a collection of IO definitions.
 * 
 */
public interface IIoDefinitionProvider {

	/**
	 * Gets a collection of all known IO definitions.
	 * 
	 * @return the IO definitions
	 */
	public Collection<IIoDefinition> getIoDefinitions();

	/**
	 * Gets an IO definition for a concrete IO group and name.
	 * 
	 * @param ioGroupName
	 *            of the IO to be retrieved
	 * @param ioName
	 *            of the IO to be retrieved
	 * @return the requested IO definition
	 */
	public IIoDefinition getIoDefinition(String ioGroupName, String ioName);
}
