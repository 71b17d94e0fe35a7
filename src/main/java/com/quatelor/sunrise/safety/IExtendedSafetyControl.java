package com.quatelor.sunrise.safety;

import java.io.IOException;

/**
 * Activates and deactivates the safety configuration of the controller.
 */
public interface IExtendedSafetyControl {

    /**
     * Activates the safety configuration that is loaded on the controller.
     */
    void activateConfiguration() throws IOException, SafetyControlException;

    /**
     * Unlike activateConfiguration, this reports failure only as SafetyControlException and never
     * as IOException.
     */
    void deactivate() throws SafetyControlException;

    /**
     * @return the id of the active safety configuration
     */
    int getSafetyConfigurationId() throws SafetyControlException;
}
