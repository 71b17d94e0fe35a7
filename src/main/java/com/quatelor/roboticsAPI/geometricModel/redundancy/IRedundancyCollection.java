package com.quatelor.roboticsAPI.geometricModel.redundancy;

import com.quatelor.roboticsAPI.params.IParameterSet;

/**
 * Base interface for redundancy collections. A redundancy collection groups redundancy resolution parameters for one
 * particular redundancy resolution strategy.
 * 
 */
public interface IRedundancyCollection {
	/**
	 * Returns all parameters of the collection.
	 * 
	 * @return all parameters of the collection.
	 */
	IParameterSet getAllParameters();

	/**
	 * Returns a copy of the collection.
	 * 
	 * @return a copy of the collection.
	 */
	IRedundancyCollection copy();
}
