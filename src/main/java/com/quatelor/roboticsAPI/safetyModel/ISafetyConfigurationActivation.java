package com.quatelor.roboticsAPI.safetyModel;

import java.io.IOException;

/**
 * Activation can also fail with IOException, which callers must handle besides
 * SafetyActivationException. Deactivation and the id lookup declare only the latter.
 */
public interface ISafetyConfigurationActivation {
	/**
	 * Activate the safety configuration.
	 * 
	 * @throws SafetyActivationException
	 *             if the safety configuration activation fails.
	 */
	void activateSafetyConfiguration() throws IOException, SafetyActivationException;
	
	/**
	 * Deactivate the safety configuration.
	 * 
	 * @throws SafetyActivationException
	 *             if the deactivation fails.
	 * */
	void deactivateSafetyConfiguration() throws SafetyActivationException;
	
	/**
	 * Get the id of the safety configuration.
	 * 
	 * @throws SafetyActivationException
	 *             if the id cannot be determined.
	 * 
	 * @return the id of the safety configuration.
	 */
	int getSafetyConfigurationId() throws SafetyActivationException;
}
