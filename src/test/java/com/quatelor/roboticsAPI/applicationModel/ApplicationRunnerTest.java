package com.quatelor.roboticsAPI.applicationModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.motionModel.PTP;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runner starts an application against the controller of a configuration file: the application
 * gets its LBR injected and the motions it runs reach the controller.
 */
class ApplicationRunnerTest {

    public static class RefusedMotionApp extends RoboticsAPIApplication {
        @Inject
        LBR _lbr;

        @Override
        public void run() throws Exception {
            // moveAsync returns at once. The 30 s sleep outlasts the 20 s timeout, so the test
            // passes only if the motion error ends the application.
            _lbr.moveAsync(new PTP(new JointPosition(0, 0, 0, 3.5, 0, 0, 0)));
            Thread.sleep(30000);
        }
    }

    @Test
    void runsTheExampleApplication(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            run.run(ExampleApplication.class);
            // the flange frame in the world, 3x4 row first: P2 at 500, 100, 400, turned by pi about x
            assertArrayEquals(new double[] { 1, 0, 0, 500, 0, -1, 0, 100, 0, 0, -1, 400 }, run.standIn().getFrame(), 1e-9);
        }
    }

    @Test
    @Timeout(20)
    void aMotionErrorEndsTheApplicationAndDisposesTheContext(@TempDir final Path dir) throws Exception {
        // Non-daemon threads alive before the run; every one the run starts must have ended after
        // it.
        final Set<Thread> before = workers();
        try (StandInRun run = new StandInRun(dir)) {
            run.run(RefusedMotionApp.class);
        }
        // Disposal can finish after the run returns, so this polls for up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && !before.containsAll(workers()); i++) {
            Thread.sleep(100);
        }
        final Set<Thread> left = workers();
        left.removeAll(before);
        assertEquals(Set.of(), left);
    }

    /** The threads that keep a program from exiting. */
    private static Set<Thread> workers() {
        // Daemon threads are left out because they do not keep the JVM alive.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && !t.isDaemon())
                .collect(Collectors.toSet());
    }
}
