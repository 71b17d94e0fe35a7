package com.quatelor.roboticsAPI.controllerModel.recovery;

import java.util.Map;

/**
 * Recovery queries per registered device name; unknown names are rejected by implementations such
 * as RecoveryManager.
 */
public interface IRecovery {

	boolean isRecoveryRequired();

	boolean isRecoveryRequired(String deviceName);

	IRecoveryStrategy getRecoveryStrategy(String deviceName);

	/**
	 * Returns the {@code RecoveryStrategy}s for all the devices.
	 */
	Map<String, IRecoveryStrategy> getRecoveriesForAllDevices();

}
