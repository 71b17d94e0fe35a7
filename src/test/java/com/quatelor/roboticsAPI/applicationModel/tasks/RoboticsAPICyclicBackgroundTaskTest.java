/*
 * Starts cyclic background tasks through StandInRun and watches them from an application and from
 * the test. Counter counts its cycles and offers the count through the Cycles function. The
 * application fetches that function with getTaskFunction and polls it until three cycles have run.
 * Each subclass changes one thing: Overrun makes every cycle outlast the period, and
 * NotInitialized never sets its cycle. The test checks that the count stops with the application
 * and that both faulty tasks make run throw.
 */
package com.quatelor.roboticsAPI.applicationModel.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.threading.ThreadUtil;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A cyclic background task started by the runner runs its cycles, offers a function the
 * application calls, and stops when the application ends; under STRICT an overrun ends the task,
 * and a task must set its cycle first.
 */
@Timeout(60)
class RoboticsAPICyclicBackgroundTaskTest {

    /** The function the cyclic task offers. */
    public interface Cycles {
        int cycles();
    }

    public static class Counter extends RoboticsAPICyclicBackgroundTask implements Cycles {
        final AtomicInteger _cycles = new AtomicInteger();
        /**
         * This is zero by default, so a Counter cycle returns at once; the sleep in runCyclic
         * stands for the cycle's work.
         */
        long _cycleMillis;

        @Override
        public void initialize() {
            initializeCyclic(0, 20, TimeUnit.MILLISECONDS, CycleBehavior.STRICT);
        }

        @Override
        protected void runCyclic() {
            _cycles.incrementAndGet();
            ThreadUtil.milliSleep(_cycleMillis);
        }

        @Override
        public int cycles() {
            return _cycles.get();
        }
    }

    public static class Overrun extends Counter {
        public Overrun() {
            // Each cycle takes 50 ms against the 20 ms period, which STRICT treats as an overrun.
            _cycleMillis = 50;
        }
    }

    public static class NotInitialized extends Counter {
        @Override
        public void initialize() {
        }
    }

    public static class App extends RoboticsAPIApplication {
        /**
         * This field is static so the test can still read the count after run has returned.
         */
        static Cycles cycles;

        @Override
        public void run() {
            cycles = getTaskFunction(Cycles.class);
            while (cycles.cycles() < 3) {
                ThreadUtil.milliSleep(10);
            }
        }
    }

    @Test
    void runsCyclesAndStops(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            run.run(App.class, Counter.class);
            final int cycles = App.cycles.cycles();
            // 100 ms spans five 20 ms periods, so a task still running would have raised the
            // count.
            Thread.sleep(100);
            assertEquals(cycles, App.cycles.cycles());

            // The overrun reaches the caller of run wrapped, with CycleExceededException as its
            // cause.
            final CyclicTaskException overrun = assertThrows(CyclicTaskException.class, () -> run.run(Overrun.class));
            assertInstanceOf(CycleExceededException.class, overrun.getCause());
            assertTrue(assertThrows(IllegalStateException.class, () -> run.run(NotInitialized.class)).getMessage()
                    .contains("initializeCyclic"));
        }
    }
}
