/*
 * Describes a component by type and version strings plus a checksum.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

public interface ISegment {

	String getComponentType();
	
	String getComponentVersion();	
	
	int getChecksum();
}
