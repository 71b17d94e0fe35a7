package com.quatelor.roboticsAPI.safetyModel;

import com.quatelor.roboticsAPI.deviceModel.OperationMode;

import java.util.Set;

/**
 * Listeners registered here receive ControllerSafetyState objects as the old and the new state.
 */
public interface IControllerSafety extends ISafetyStateProvider<ControllerSafetyState> {
	public void setEsmState(String esmState);
	
	// return a set of operation modes that are available on the controller
	public Set<OperationMode> getAvailableOperationModes();
	
	public boolean isSmartPadConnected();
	
	public void resumeSafety();
}
