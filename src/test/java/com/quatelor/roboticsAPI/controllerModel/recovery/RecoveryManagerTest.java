package com.quatelor.roboticsAPI.controllerModel.recovery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.IApplicationControl;
import com.quatelor.roboticsAPI.applicationModel.IApplicationOverrideControl;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ResumeMode;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService;
import com.quatelor.roboticsAPI.motionModel.PTP;
import com.quatelor.standin.ControllerStandIn;

import java.nio.file.Path;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A motion is paused part way and the robot is jogged away: a recovery is required, and its PTP
 * moves the robot from where it was jogged back to where the motion stopped.
 */
@Timeout(60)
class RecoveryManagerTest {

    static final double[] JOGGED = { -0.3, 0, 0, 0, 0, 0, 0 };
    static ControllerStandIn standIn;

    public static class RecoveryApp extends RoboticsAPIApplication {
        @Inject
        LBR _lbr;
        @Inject
        IApplicationControl _control;
        @Inject
        IApplicationOverrideControl _override;
        @Inject
        IMotionExecutionService _execution;
        @Inject
        IPausableExecutionService _pausable;

        @Override
        public void run() throws Exception {
            _lbr.move(new PTP(new JointPosition(new double[7])));
            // At 1 percent override the next motion is still under way when the pause comes 300 ms
            // later.
            _override.setApplicationOverride(0.01);
            _lbr.moveAsync(new PTP(new JointPosition(0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5)));
            assertFalse(getRecovery().isRecoveryRequired());
            Thread.sleep(300);
            _control.pause();
            // The stop position must be read before the joints are overwritten with JOGGED.
            final double[] stop = standIn.getJoints();
            standIn.setJoints(JOGGED);
            assertTrue(getRecovery().isRecoveryRequired());
            final PtpRecoveryStrategy recovery = (PtpRecoveryStrategy) getRecovery().getRecoveryStrategy(_lbr.getName());
            assertArrayEquals(JOGGED, recovery.getStartPosition().toArray());
            _pausable.resumeExecution(ResumeMode.NO_MOTION);
            // Full override is restored so the recovery motion does not run at 1 percent.
            _override.setApplicationOverride(1);
            recovery.startRecovery(_execution, _lbr, _lbr.getFlange(), null).await();
            // This is checked only now, though the value was read at the pause: joint 0 must lie
            // strictly between the start 0 and the target 0.5.
            assertTrue(stop[0] > 0 && stop[0] < 0.5, "stopped part way: " + stop[0]);
            assertArrayEquals(stop, standIn.getJoints(), 1e-9);
        }
    }

    @Test
    void recoveryMovesBackToTheStopPosition(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            standIn = run.standIn();
            run.run(RecoveryApp.class);
        }
    }
}
