/*
 * Runs two applications against a StandInRun: one cancels queued motions, the other steps through
 * a motion. CancelApp slows motions with a low application override so they are still pending when
 * cancelAll and cancelAllOn are called. It then checks that each cancelled container ends CANCELED
 * and that the queued listeners were told of them. StepApp reuses CancelApp's injected fields,
 * switches to step mode and resumes the paused motion from a second thread. The applications are
 * created from their class by run.run, so they reach the controller's signals and joints through
 * the static standIn field.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.motion.MotionContainerState;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.IApplicationOverrideControl;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.executionModel.ExecutionMode;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.PTP;
import com.quatelor.standin.ControllerStandIn;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * An application cancels its queued motions, first all of them, then those of its LBR; its queued
 * listeners are told of each motion. In step mode, allowed in a test mode only, each motion ends in a pause.
 */
@Timeout(60)
class SunriseControllerExecutionServiceTest {

    static ControllerStandIn standIn;

    public static class CancelApp extends RoboticsAPIApplication {
        @Inject
        LBR _lbr;
        @Inject
        IMotionExecutionService _execution;
        @Inject
        IApplicationOverrideControl _override;

        @Override
        public void run() throws Exception {
            // Moves to all-zero joints before the listeners are added, so this motion is not among
            // the queued ones counted below.
            _lbr.move(new PTP(new JointPosition(new double[7])));
            final List<IMotionContainer> queued = new CopyOnWriteArrayList<>();
            final List<SunriseExecutionContainer> containers = new CopyOnWriteArrayList<>();
            _execution.addMotionQueuedListener(queued::add);
            _execution.addContainerQueuedListener(new IContainerQueuedListener() {
                @Override
                public void onExecutionContainerQueued(final SunriseExecutionContainer container) {
                    containers.add(container);
                }

                @Override
                public void onMotionContainerQueued(final IMotionContainer container) {
                }
            });
            // At 0.05 override, the asynchronous motions are still running or queued when they are
            // cancelled.
            _override.setApplicationOverride(0.05);
            final List<IMotionContainer> motions = new ArrayList<>(List.of(moveAsync(0.1), moveAsync(0.2)));
            // cancelAll catches the first two motions; the next two are queued afterwards and
            // cancelled by the LBR's name.
            _execution.cancelAll();
            motions.addAll(List.of(moveAsync(0.3), moveAsync(0.4)));
            _execution.cancelAllOn(_lbr.getName());
            assertThrows(IllegalArgumentException.class, () -> _execution.cancelAllOn(null));
            for (final IMotionContainer motion : motions) {
                motion.await();
                assertEquals(MotionContainerState.CANCELED, ((MotionContainer) motion).getState());
            }
            // Order matters: the motion-queued listener was told of the four motions in the order
            // moveAsync queued them.
            assertEquals(motions, queued);
            assertEquals(4, containers.size());
            // Joint index 1 stays below 0.3, so neither of the last two targets was reached.
            assertTrue(standIn.getJoints()[1] < 0.3, "stopped short of the targets: " + standIn.getJoints()[1]);
        }

        private IMotionContainer moveAsync(final double joint2) {
            return _lbr.moveAsync(new PTP(new JointPosition(0, joint2, 0, 0, 0, 0, 0)));
        }
    }

    public static class StepApp extends CancelApp {
        @Inject
        IPausableExecutionService _pausable;

        @Override
        public void run() throws Exception {
            // Starts from all-zero joints, so the stepped motion below has a known start.
            _lbr.move(new PTP(new JointPosition(new double[7])));
            final BlockingQueue<ExecutionMode> modes = new LinkedBlockingQueue<>();
            _execution.addExecutionListener(modes::add);
            _execution.setExecutionMode(ExecutionMode.STEP);
            // The execution listener reports the mode change, which confirms STEP is in effect
            // before the move.
            assertEquals(ExecutionMode.STEP, modes.poll(5, TimeUnit.SECONDS));
            // The blocking move below returns only after the pause is resumed, so the resume has
            // to come from this second thread; it spins until the service reports PAUSED.
            final Thread operator = new Thread(() -> {
                while (_pausable.getState() != IPausableExecutionService.State.PAUSED) {
                    Thread.onSpinWait();
                }
                _pausable.resumeExecution(ResumeMode.ON_PATH);
            });
            operator.start();
            _lbr.move(new PTP(new JointPosition(0, 0.1, 0, 0, 0, 0, 0)));
            operator.join();
            // The motion, resumed on its path, reaches its target of 0.1.
            assertEquals(0.1, standIn.getJoints()[1], 1e-9);
            // After this signal change the execution mode falls back to CONTINUOUS and STEP is
            // refused with IllegalStateException, so the mode this signal selects is one that does
            // not allow stepping.
            standIn.setSafetySignal(1, 3);
            assertEquals(ExecutionMode.CONTINUOUS, modes.poll(5, TimeUnit.SECONDS));
            assertThrows(IllegalStateException.class, () -> _execution.setExecutionMode(ExecutionMode.STEP));
        }
    }

    @Test
    void stepModeInATestModePausesAfterEachMotion(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            standIn = run.standIn();
            // STEP is allowed in a test mode only, so this signal is set before the application
            // starts.
            standIn.setSafetySignal(1, 1);
            run.run(StepApp.class);
        }
    }

    @Test
    void cancelledMotionsEnd(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            standIn = run.standIn();
            run.run(CancelApp.class);
        }
    }
}
