package com.quatelor.roboticsAPI.controllerModel.sunrise.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.roboticsAPI.safetyModel.ISafetyConfigurationActivation;
import com.quatelor.roboticsAPI.safetyModel.SafetyActivationException;

import java.nio.file.Path;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An application deactivates and activates the controller's safety configuration; the id of the active one is read,
 * and reading it while none is active fails with the safety controller's error code.
 */
class SafetyConfigurationActivationTest {

    public static class App extends RoboticsAPIApplication {
        @Inject
        ISafetyConfigurationActivation _activation;

        @Override
        public void run() throws Exception {
            // At start the active safety configuration has id 1.
            assertEquals(1, _activation.getSafetyConfigurationId());
            _activation.deactivateSafetyConfiguration();
            // With none active, reading the id fails, carrying the safety controller's error code
            // 2.
            assertEquals(2, assertThrows(SafetyActivationException.class, _activation::getSafetyConfigurationId)
                    .getSafetyErrorCode());
            // Reactivating restores id 1, so deactivation does not discard the configuration.
            _activation.activateSafetyConfiguration();
            assertEquals(1, _activation.getSafetyConfigurationId());
        }
    }

    @Test
    void activatesTheSafetyConfiguration(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            run.run(App.class);
        }
    }
}
