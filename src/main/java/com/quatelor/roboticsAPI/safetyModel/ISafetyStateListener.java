/*
 * Callback that receives both the previous and the new safety state of type T.
 */
package com.quatelor.roboticsAPI.safetyModel;

public interface ISafetyStateListener<T extends ISafetyState> {
	public void onSafetyStateChanged(T oldState, T newState);
}
