package com.quatelor.roboticsAPI.applicationModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.quatelor.roboticsAPI.StandInRun;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runner starts an application against the controller of a configuration file: the application
 * gets its LBR injected and the motions it runs reach the controller.
 */
class ApplicationRunnerTest {

    @Test
    void runsTheExampleApplication(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            run.run(ExampleApplication.class);
            // the flange frame in the world, 3x4 row first: P2 at 500, 100, 400, turned by pi about x
            assertArrayEquals(new double[] { 1, 0, 0, 500, 0, -1, 0, 100, 0, 0, -1, 400 }, run.standIn().getFrame(), 1e-9);
        }
    }
}
