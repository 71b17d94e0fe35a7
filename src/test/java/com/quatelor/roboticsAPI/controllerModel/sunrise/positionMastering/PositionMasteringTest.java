/*
 * Checks the LBR's mastering capability against a StandInRun: unmastering one joint, mastering it
 * again, then learning and checking a tool offset for it. The steps depend on their order: a tool
 * offset learned while joint 2 is unmastered comes back INVALID, and a valid one needs joint 2
 * mastered again. The learned offset is the gap between where the joint is moved and the mastering
 * position passed in.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;
import com.quatelor.roboticsAPI.motionModel.PTP;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The LBR's mastering: a joint unmastered leaves the robot unmastered and unreferenced until it is mastered again, a
 * mastered joint is not mastered twice, a joint the robot lacks is refused; a tool offset learned on a mastered joint
 * is valid, kept with the tool and found again by a check.
 */
class PositionMasteringTest {

    @Test
    void mastersJointsAndLearnsToolOffsets(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            final RoboticsAPIContext context = run.createContext();
            try {
                final LBR lbr = context.getController(StandInRun.CONTROLLER).getDevice(LBR.class);
                final IPositionMastering mastering = lbr.getCapability(IPositionMastering.class);
                // The run starts fully mastered and referenced; unmastering one joint below clears
                // both the LBR's mastered flag and its position referencing.
                assertTrue(lbr.isMastered());
                assertTrue(lbr.getSafetyState().areAllAxesGMSReferenced());
                assertTrue(lbr.getSafetyState().areAllAxesPositionReferenced());
                mastering.unmasterPosition(2);
                assertFalse(lbr.isMastered());
                assertFalse(lbr.getSafetyState().areAllAxesPositionReferenced());
                // The states are per joint, seven of them, and only index 2 is cleared.
                assertArrayEquals(new boolean[] { true, true, false, true, true, true, true },
                        mastering.getMasteringInfo(null).getMasteringStates());
                final JointPosition mastPos = new JointPosition(0, 0, 0.25, 0, 0, 0, 0);
                // Learning on the unmastered joint gives INVALID.
                assertEquals(ToolOffsetValidity.INVALID,
                        mastering.learnToolOffset(2, "Gripper", mastPos, null, null, MasteringMethod.EMD, 1));
                mastering.masterPosition(2, MasteringMethod.EMD, 1);
                assertTrue(lbr.isMastered());
                // Mastering a joint that is already mastered throws SsrExecutionException, while
                // index 7, past the seven joints, is refused with IllegalArgumentException.
                assertThrows(SsrExecutionException.class, () -> mastering.masterPosition(2, MasteringMethod.EMD, 1));
                assertThrows(IllegalArgumentException.class, () -> mastering.masterPosition(7, MasteringMethod.EMD, 1));

                // Joint 2 stands at 0.3 while the mastering position says 0.25, so the offset
                // learned is 0.3 - 0.25 = 0.05.
                lbr.move(new PTP(new JointPosition(0, 0, 0.3, 0, 0, 0, 0)));
                assertEquals(ToolOffsetValidity.VALID,
                        mastering.learnToolOffset(2, "Gripper", mastPos, null, null, MasteringMethod.EMD, 1));
                // The offset is kept under the tool's name, and only for joint 2.
                final PositionMasteringInfo info = mastering.getMasteringInfo("Gripper");
                assertTrue(info.hasToolOffset(2) && !info.hasToolOffset(1));
                assertEquals(0.05, info.getToolOffset(2), 1e-12);
                // A check for the same joint and tool finds the stored 0.05 as the current offset.
                assertEquals(0.05, mastering.checkMastering(2, "Gripper", null, null, null, MasteringMethod.EMD, 1)
                        .getRelearnToolOffsetInfo().getToolOffsetCurrent(), 1e-12);
            } finally {
                context.dispose();
            }
        }
    }
}
