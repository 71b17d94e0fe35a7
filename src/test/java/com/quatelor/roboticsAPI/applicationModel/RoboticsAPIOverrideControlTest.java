package com.quatelor.roboticsAPI.applicationModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.controllerModel.Controller;

import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An application sets and clips the override through its override control: the controller's answer
 * is what it reads back and what its listener is told; values outside 0..1 are refused.
 */
class RoboticsAPIOverrideControlTest {

    public static class App extends RoboticsAPIApplication {
        @Inject
        IApplicationOverrideControl _override;
        @Inject
        Controller _controller;

        @Override
        public void run() throws Exception {
            // The listener only queues each triple of effective, manual and application override,
            // so the application can wait for each call with a timeout.
            final BlockingQueue<double[]> told = new ArrayBlockingQueue<>(4);
            _override.addOverrideListener((effective, manual, application) -> told
                    .add(new double[] { effective, manual, application }));
            _override.setApplicationOverride(0.5);
            // The effective value is 1 × 0.5 = 0.5. A poll that times out returns null and fails
            // the comparison.
            assertArrayEquals(new double[] { 0.5, 1, 0.5 }, told.poll(5, TimeUnit.SECONDS));
            assertEquals(0.5, _override.getEffectiveOverride());
            _override.clipManualOverride(0.4);
            // Clipping manual to 0.4 gives an effective 0.4 × 0.5 = 0.2, and the delta absorbs
            // rounding of the product.
            assertArrayEquals(new double[] { 0.2, 0.4, 0.5 }, told.poll(5, TimeUnit.SECONDS), 1e-12);
            assertEquals(0.4, _override.getManualOverride());
            assertThrows(IllegalArgumentException.class, () -> _override.setApplicationOverride(1.5));
            assertThrows(IllegalArgumentException.class, () -> _override.clipApplicationOverride(-0.1));
            // NaN is checked on its own because it fails every range comparison.
            assertThrows(IllegalArgumentException.class, () -> _override.setApplicationOverride(Double.NaN));
            assertThrows(IllegalArgumentException.class, () -> _controller.clipProgramOverride(Double.NaN));
            _controller.clipProgramOverride(0.3);
            assertEquals(0.3, _controller.getProgramOverride());
        }
    }

    @Test
    void setsAndClipsTheOverride(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            run.run(App.class);
            assertArrayEquals(new double[] { 0.3, 0.5, 0.15 }, run.standIn().getOverride(), 1e-12);
        }
    }
}
