/*
 * Drives an LBR through timed and force-broken position holds and a gravity compensation, using a
 * context created from a StandInRun. A timed hold has to block move for at least its timeout. A
 * hold that does not wait for stop is refused. A force break condition ends a hold early and is
 * reported as the fired condition. A GravComp keeps running until it is cancelled. The context is
 * disposed in finally inside the run's try-with-resources, so it is always released before the run
 * closes.
 */
package com.quatelor.roboticsAPI.motionModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.motion.MotionException;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.commandModel.ActionInstruction;
import com.quatelor.roboticsAPI.conditionModel.ForceCondition;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.MotionPathCondition;
import com.quatelor.roboticsAPI.conditionModel.ReferenceType;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.executionModel.CancelledException;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.geometricModel.math.CoordinateAxis;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.JointImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.PositionControlMode;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A position hold holds the robot until its timeout or a break condition ends it; a gravity compensation runs until it
 * is cancelled.
 */
class PositionHoldTest {

    @Test
    void holdEndsAtItsTimeoutOrBreakAndGravCompWhenCancelled(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            final RoboticsAPIContext context = run.createContext();
            try {
                final LBR lbr = context.getController(StandInRun.CONTROLLER).getDevice(LBR.class);
                // The start time is taken just before move, which blocks until the hold ends, so
                // the elapsed time covers the hold alone.
                final long start = System.nanoTime();
                lbr.move(new PositionHold(new JointImpedanceControlMode(7), 400, TimeUnit.MILLISECONDS));
                assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(400));
                // With setWaitForStop(false) the hold is accepted when built but the move fails
                // with MotionException.
                assertThrows(MotionException.class, () -> lbr.move(
                        new PositionHold(new PositionControlMode(), 1, TimeUnit.SECONDS).setWaitForStop(false)));
                final ICondition force = ForceCondition.createNormalForceCondition(lbr.getFlange(), CoordinateAxis.Z, 15);
                // The force set on the run has to satisfy the 15 threshold on the flange's z axis,
                // so the hold ends long before its 10 s timeout; assertSame checks that the very
                // condition object passed to breakWhen is the one reported.
                run.standIn().setForce(new double[] { 0, 0, -20, 0, 0, 0 });
                assertSame(force, lbr.move(new PositionHold(new JointImpedanceControlMode(7), 10, TimeUnit.SECONDS)
                        .breakWhen(force)).getFiredBreakConditionInfo().getFiredCondition());
                // A zero timeout with a null unit still returns, because the force set above is
                // still present and the break fires; the ramp time recorded in the parameters the
                // run last received must then be 0.2.
                lbr.move(new PositionHold(new JointImpedanceControlMode(7), 0, null).breakWhen(force));
                assertEquals(0.2, run.standIn().getMotionParameters().get("JntImp.rampTime"));
                // A path condition is refused by breakWhen itself, before any move is made.
                assertThrows(UnsupportedOperationException.class, () -> new PositionHold(new PositionControlMode(), 1,
                        TimeUnit.SECONDS).breakWhen(new MotionPathCondition(ReferenceType.DEST, 0, 0)));

                // beginExecution starts the GravComp and returns at once, unlike move, which is
                // what lets the test check it is still running after 300 ms.
                final ICommandContainer gravComp = lbr.getController().getExecutionService()
                        .beginExecution(new ActionInstruction(new GravComp(), lbr, lbr), null);
                Thread.sleep(300);
                assertFalse(gravComp.isFinished());
                gravComp.cancel();
                // Only cancel ends a GravComp, and await on the cancelled container throws
                // CancelledException instead of returning.
                assertThrows(CancelledException.class, gravComp::await);
            } finally {
                context.dispose();
            }
        }
    }
}
