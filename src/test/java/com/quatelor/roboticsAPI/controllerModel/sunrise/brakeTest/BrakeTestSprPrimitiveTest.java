/*
 * Runs BrakeTest motions on the LBR of a StandInRun and reads the brake result from each motion's
 * runtime data. Joint 3, tested at its reference torque, passes; joint 0, tested at a required
 * 120, fails. Once the standIn's brakes are set to null, a further brake test motion throws.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.brakeTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.motion.MotionExecutionException;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.motionModel.BrakeTest;
import com.quatelor.roboticsAPI.motionModel.BrakeTestRuntimeData;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A brake test of a joint gives the result of its brake: ready if it holds the torque tested (its reference torque,
 * or the one required), else an error; on a device without brake test the motion fails.
 */
class BrakeTestSprPrimitiveTest {

    /**
     * Blocks on the synchronous move, then casts its runtime data to BrakeTestRuntimeData; the
     * cast only holds for a BrakeTest motion.
     */
    private static BrakeTestResult test(final LBR lbr, final BrakeTest brakeTest) {
        return ((BrakeTestRuntimeData) lbr.move(brakeTest).getRuntimeData()).getBrakeTestResult();
    }

    @Test
    void testsTheBrakes(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            final RoboticsAPIContext context = run.createContext();
            try {
                final LBR lbr = context.getController(StandInRun.CONTROLLER).getDevice(LBR.class);
                final BrakeTestResult ready = test(lbr, new BrakeTest(3));
                assertEquals(BrakeState.READY, ready.getState());
                assertEquals(3, ready.getJoint());
                assertEquals(100, ready.getMeasuredBrakeHoldingTorque());
                // Setting a required holding torque makes that value, not the reference torque,
                // the one tested, so getTestedTorque gives 120.
                final BrakeTestResult error = test(lbr, new BrakeTest(0).setRequiredHoldingTorque(120));
                assertEquals(BrakeState.ERROR, error.getState());
                assertEquals(120, error.getTestedTorque());

                // With no brakes, the motion fails, and the message of that failure ends with the
                // controller's text.
                run.standIn().setBrakes(null);
                assertTrue(assertThrows(MotionExecutionException.class, () -> lbr.move(new BrakeTest(0))).getMessage()
                        .endsWith("Brake test interface is not implemented."));
            } finally {
                context.dispose();
            }
        }
    }
}
