package com.quatelor.roboticsAPI.applicationModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ResumeMode;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService;
import com.quatelor.roboticsAPI.motionModel.ErrorHandlingAction;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.IMotionErrorHandler;
import com.quatelor.roboticsAPI.motionModel.PTP;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * An application halts during a motion: the motion stops part way, the application is told and waits
 * until the operator resumes, and the motion then ends at its target. (The first motion of an
 * application, which takes over the measured position first, cannot resume; it comes before.)
 */
@Timeout(60)
class RoboticsAPIApplicationControlTest {

    static final double[] TARGET = { 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5 };
    /**
     * Static, because the runner creates the application and the test cannot pass it values. The
     * operator thread shares these too.
     */
    static StandInRun run;
    /**
     * Written by the operator thread at the pause, and read by the test after the run.
     */
    static double[] stop;
    static final List<RoboticsAPIApplicationState> STATES = new CopyOnWriteArrayList<>();

    public static class HaltApp extends RoboticsAPIApplication {
        @Inject
        LBR _lbr;
        @Inject
        IApplicationControl _control;
        @Inject
        IApplicationOverrideControl _override;
        @Inject
        IPausableExecutionService _execution;

        @Override
        public void run() throws Exception {
            // This first motion takes over the measured position and cannot resume, so it runs
            // before the halt.
            _lbr.move(new PTP(new JointPosition(new double[7])));
            // At 0.05 the next motion takes 400 ms, long enough to be halted part way.
            _override.setApplicationOverride(0.05);
            final IMotionContainer motion = _lbr.moveAsync(new PTP(new JointPosition(TARGET)));
            // The operator starts before the halt, so it sees the pause as soon as it comes.
            final Thread operator = resumeWhenPaused(_execution);
            // lets the motion, which takes 400 ms at this override, run part of its way
            Thread.sleep(100);
            _control.halt();
            // The application itself cannot resume: resumeExecution returns false here.
            assertFalse(_execution.resumeExecution(ResumeMode.ON_PATH));
            // Returns once the motion ends at its target after the operator's resume.
            motion.await();
            operator.join();
        }

        @Override
        public void onApplicationStateChanged(final RoboticsAPIApplicationState state) {
            STATES.add(state);
        }
    }

    /** The operator: resumes the application once it is paused. */
    static Thread resumeWhenPaused(final IPausableExecutionService execution) {
        final Thread operator = new Thread(() -> {
            // Busy-waits with no limit of its own; only the class's 60 s timeout bounds it.
            while (execution.getState() != IPausableExecutionService.State.PAUSED) {
                Thread.onSpinWait();
            }
            // Records the joints at the pause, before the resume, for the part-way check.
            stop = run.standIn().getJoints();
            execution.resumeExecution(ResumeMode.ON_PATH);
        });
        operator.start();
        return operator;
    }

    /**
     * A motion fails: the registered handler is told of it and of the queued motion that is cancelled
     * with it, and pauses the application; after the resume the application moves on.
     */
    public static class ErrorApp extends HaltApp {
        @Override
        public void run() throws Exception {
            final List<IMotionContainer> told = new CopyOnWriteArrayList<>();
            _control.registerMotionErrorHandler(new IMotionErrorHandler() {
                @Override
                public ErrorHandlingAction handleExecutionError(final IMotionContainer failed,
                        final List<IMotionContainer> cancelled) {
                    told.add(failed);
                    told.addAll(cancelled);
                    return ErrorHandlingAction.PAUSE_MOTION;
                }

                @Override
                public ErrorHandlingAction handleMaintainingError(final IMotionContainer last,
                        final List<IMotionContainer> cancelled, final String error) {
                    return ErrorHandlingAction.END_APPLICATION;
                }
            });
            final Thread operator = resumeWhenPaused(_execution);
            // a slow motion first, so that both motions are queued before the failing one runs
            _override.setApplicationOverride(0.05);
            _lbr.moveAsync(new PTP(new JointPosition(new double[7])));
            // This motion is the one that fails; the slow motion before it keeps it and the next
            // one queued.
            final IMotionContainer failing = _lbr.moveAsync(new PTP(new JointPosition(3, 0, 0, 0, 0, 0, 0)));
            final IMotionContainer queued = _lbr.moveAsync(new PTP(new JointPosition(TARGET)));
            operator.join();
            // The handler is given the failed motion first and then the cancelled queued one.
            assertEquals(List.of(failing, queued), told);
            assertTrue(failing.hasError());
            // The queued motion was cancelled with the failure, so the application reaches TARGET
            // itself.
            _lbr.move(new PTP(new JointPosition(TARGET)));
        }
    }

    @Test
    void errorHandlerPausesTheApplication(@TempDir final Path dir) throws Exception {
        runToTarget(dir, ErrorApp.class);
    }

    @Test
    void haltedMotionEndsAtItsTargetAfterResume(@TempDir final Path dir) throws Exception {
        runToTarget(dir, HaltApp.class);
        // The motion starts at 0 and ends at 0.5, so a stop strictly between them is part way.
        assertTrue(stop[0] > 0 && stop[0] < TARGET[0], "stopped part way: " + stop[0]);
    }

    /** Runs the application, which ends at {@link #TARGET} and is told of one pause and its resume. */
    private static void runToTarget(final Path dir, final Class<?> application) throws Exception {
        try (StandInRun standIn = new StandInRun(dir)) {
            run = standIn;
            // STATES is static and shared by both tests, so it is cleared for each run.
            STATES.clear();
            standIn.run(application);
            assertArrayEquals(TARGET, standIn.standIn().getJoints(), 1e-9);
            // Exactly one pause and one resume, then stopping at the end of the application.
            assertEquals(List.of(RoboticsAPIApplicationState.MOTIONPAUSING, RoboticsAPIApplicationState.RESUMING,
                    RoboticsAPIApplicationState.STOPPING), STATES);
        }
    }
}
