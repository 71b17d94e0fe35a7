/*
 * Gives the current safety state of type T and adds or removes listeners for its changes.
 */
package com.quatelor.roboticsAPI.safetyModel;

public interface ISafetyStateProvider<T extends ISafetyState> {
	public T getSafetyState();
	
	public void addSafetyStateListener(ISafetyStateListener<T> listener);
	
	public void removeSafetyStateListener(ISafetyStateListener<T> listener);
}
