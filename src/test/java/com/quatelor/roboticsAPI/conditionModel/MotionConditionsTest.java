package com.quatelor.roboticsAPI.conditionModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.executionModel.IFiredConditionInfo;
import com.quatelor.roboticsAPI.executionModel.IFiredTriggerInfo;
import com.quatelor.roboticsAPI.geometricModel.math.CoordinateAxis;
import com.quatelor.roboticsAPI.ioModel.IOTypes;
import com.quatelor.roboticsAPI.ioModel.Input;
import com.quatelor.roboticsAPI.ioModel.Output;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.PTP;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The conditions of a motion run on the controller: a trigger sets its outputs and a callback is called with the
 * condition that fired; a break condition that holds stops the motion and is reported with the position it stopped at.
 */
class MotionConditionsTest {

    @Test
    void triggersActAndBreakConditionsStop(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            final RoboticsAPIContext context = run.createContext();
            try {
                final LBR lbr = context.getController(StandInRun.CONTROLLER).getDevice(LBR.class);
                // This is the boolean input In of group G, one bit wide; the condition holds when
                // it reads true.
                final ICondition in = new BooleanIOCondition(new Input(lbr.getController(), "G", "In",
                        IOTypes.BOOLEAN, 1), true);
                final ICondition force = ForceCondition.createNormalForceCondition(lbr.getFlange(), CoordinateAxis.Z,
                        15);
                final CompletableFuture<IFiredTriggerInfo> fired = new CompletableFuture<>();
                // A zero distance to DEST makes the condition hold once the motion reaches its
                // target.
                final ICondition atTarget = MotionPathCondition.createFromDistance(ReferenceType.DEST, 0);
                IMotionContainer motion = lbr.move(new PTP(new JointPosition(0.5, 0, 0, 0, 0, 0, 0)).breakWhen(force)
                        .triggerWhen(BasicConditions.not(in), new SetIoAction().addIo(new Output(lbr.getController(),
                                "G", "Out", IOTypes.BOOLEAN, 1), true))
                        .callbackWhen(atTarget, fired::complete));
                // No break condition fired in the first motion, so the info is null.
                assertNull(motion.getFiredBreakConditionInfo());
                assertSame(atTarget, fired.get(5, TimeUnit.SECONDS).getFiredCondition());
                assertSame(motion, fired.get().getMotionContainer());
                // Joint 0 reads 0.5, the target, at the moment the callback's condition fired.
                assertEquals(0.5, fired.get().getPositionInformation().getCurrentJointPosition().get(0));
                // The trigger ran, so not(in) held, since the test never sets In. The output comes
                // back as eight bytes with the first one set to 1.
                assertArrayEquals(new byte[] { 1, 0, 0, 0, 0, 0, 0, 0 }, (byte[]) run.standIn().getIo("G.Out"));

                run.standIn().setForce(new double[] { 0, 0, -20, 0, 0, 0 });
                // Of the two break conditions, the report must name force, not in, which held
                // false in the first motion.
                motion = lbr.move(new PTP(new JointPosition(1, 0, 0, 0, 0, 0, 0)).breakWhen(in).breakWhen(force));
                final IFiredConditionInfo stopped = motion.getFiredBreakConditionInfo();
                assertSame(force, stopped.getFiredCondition());
                assertEquals(0.5, stopped.getPositionInfo().getCurrentJointPosition().get(0));
                assertEquals(0.5, run.standIn().getJoints()[0]);
            } finally {
                context.dispose();
            }
        }
    }
}
