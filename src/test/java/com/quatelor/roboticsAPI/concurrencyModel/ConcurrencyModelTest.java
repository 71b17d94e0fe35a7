/*
 * Tests of sync handles, critical areas, and parallel and cyclic tasks. In one test, App runs
 * inside a StandInRun. Three parallel runnables meet at a three-party handle. A parallel task
 * fails to enter an area the application thread holds. One cyclic task is cancelled after three
 * runs, and an exact-cycle task is expected to stop on its own after one run. The other test has
 * two pool threads meet 10000 times at a two-party handle, alternating the untimed and the timed
 * await.
 */
package com.quatelor.roboticsAPI.concurrencyModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.threading.ThreadUtil;

import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * An application runs tasks in parallel, which meet at a sync handle and are kept out of a critical
 * area another holds, and cyclic tasks, which stop when cancelled or, under exact cycles, at their
 * first overrun.
 */
@Timeout(60)
class ConcurrencyModelTest {

    /** Counts its runs, each of which takes longer than the cycle. */
    static final class Count extends CyclicTask {
        /**
         * Written by the cyclic task's thread and polled by the application thread, so it is
         * atomic.
         */
        final AtomicInteger _runs = new AtomicInteger();
        /**
         * Volatile so the application thread sees the flag set by onCancel on another thread.
         */
        volatile boolean _cancelled;

        @Override
        public void run() {
            _runs.incrementAndGet();
            // Sleeping 10 ms against the 5 ms cycle used below means every run overruns its cycle.
            ThreadUtil.milliSleep(10);
        }

        @Override
        protected void onCancel() {
            _cancelled = true;
        }
    }

    public static class App extends RoboticsAPIApplication {
        @Override
        public void run() {
            final SyncManager sync = new SyncManager();
            sync.initSyncHandle("meet", 3);
            // A second init of a name that already exists is expected to throw.
            assertThrows(IllegalStateException.class, () -> sync.initSyncHandle("meet", 2));
            final AtomicInteger met = new AtomicInteger();
            final Runnable meet = () -> {
                // No party passes until all three have arrived, and the assert below relies on
                // doParallel returning only after every runnable has finished.
                sync.getSyncHandle("meet").await(5, TimeUnit.SECONDS);
                met.incrementAndGet();
            };
            ParallelTasks.doParallel(meet, meet, meet);
            assertEquals(3, met.get());

            // A one-element array lets the lambda hand its result back to this thread.
            final boolean[] entered = new boolean[1];
            sync.getCriticalArea("area").enter();
            // The other thread tries for 10 ms while this thread holds the area, so it is expected
            // to fail.
            ParallelTasks.doParallel(() -> entered[0] = sync.getCriticalArea("area").tryEnter(10, TimeUnit.MILLISECONDS));
            sync.getCriticalArea("area").exit();
            assertFalse(entered[0]);

            final Count best = new Count();
            final ICyclicTaskContainer cyclic = CyclicTasks.doCyclic(5, best);
            // Poll until the task has run at least three times.
            while (best._runs.get() < 3) {
                ThreadUtil.milliSleep(5);
            }
            cyclic.cancel();
            assertFalse(cyclic.isActive());
            assertTrue(best._cancelled);
            // A task that has already been handed to doCyclic is expected to be refused a second
            // time.
            assertThrows(IllegalArgumentException.class, () -> CyclicTasks.doCyclic(5, best));
            // This snapshot is compared later to show the cancelled task ran no more.
            final int runs = best._runs.get();

            final Count exact = new Count();
            final ICyclicTaskContainer strict = CyclicTasks.doCyclic(5, CyclicTaskBehavior.ExactCycles, exact);
            // Nothing cancels this container, so the loop ends only when the exact-cycle task
            // stops itself.
            while (strict.isActive()) {
                ThreadUtil.milliSleep(5);
            }
            // Its first run takes 10 ms against a 5 ms cycle, so that first overrun ends it after
            // one run.
            assertEquals(1, exact._runs.get());
            assertEquals(runs, best._runs.get());
        }
    }

    @Test
    void threadsMeetAtASyncHandleRoundAfterRound() throws Exception {
        final SyncManager sync = new SyncManager();
        sync.initSyncHandle("rounds", 2);
        final SyncHandle handle = sync.getSyncHandle("rounds");
        final Callable<Void> rounds = () -> {
            // Even rounds use the untimed await and odd rounds the 5 s await, so both paths are
            // checked round after round.
            for (int i = 0; i < 10000; i++) {
                if (i % 2 == 0) {
                    handle.await();
                } else {
                    handle.await(5, TimeUnit.SECONDS);
                }
            }
            return null;
        };
        final ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            final Future<Void> first = threads.submit(rounds);
            final Future<Void> second = threads.submit(rounds);
            // A thread left waiting at the handle makes this get fail after 10 s instead of
            // hanging the test.
            first.get(10, TimeUnit.SECONDS);
            second.get(10, TimeUnit.SECONDS);
        } finally {
            handle.reset();
            threads.shutdownNow();
        }
    }

    @Test
    void runsParallelAndCyclicTasks(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            run.run(App.class);
        }
    }
}
