package com.quatelor.roboticsAPI.safetyModel;

/**
 * Marker interface for safety states.
 */
public interface ISafetyState {
	
}
