/*
 * Moves the LBR of a StandInRun to a known pose and checks what it then reports: joints, Cartesian
 * positions through an attached tool, joint limits, flange load, forward and inverse kinematics,
 * home and robot lookup from frames. The checks read the state left by the PTP and LIN at the
 * start, so most of them compare against the joints read right after the LIN. The second test runs
 * forward and then inverse kinematics on one joint position and expects the same joints back.
 */
package com.quatelor.roboticsAPI.deviceModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.device.JointLimits;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.RoboticsAPIUtilities;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.Tool;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;
import com.quatelor.roboticsAPI.motionModel.LIN;
import com.quatelor.roboticsAPI.motionModel.PTP;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The LBR of a configured controller reads its joints, Cartesian positions, limits, home and load,
 * and asks its controller for kinematics.
 */
class RobotTest {

    /**
     * Start of the PTP; JOINTS[2] = 0.3 also feeds the alpha angle check, which is computed from
     * this array and not from the joints after the LIN.
     */
    private static final double[] JOINTS = { 0.1, -0.2, 0.3, -0.4, 0.5, -0.6, 0.7 };
    /** The flange in the world after the LIN, its z axis along the world's x axis. */
    private static final Transformation FLANGE = Transformation.ofRad(400, 100, 500, 0, Math.PI / 2, 0);

    /**
     * Compares the frame's transformation from its parent, not its world pose: translation within
     * 1e-6, rotation within 1e-9; the failure message is built only when needed.
     */
    private static void assertClose(final ITransformation expected, final AbstractFrame actual) {
        assertEquals(0, actual.getTransformationFromParent().distanceTo(expected), 1e-6, actual::toString);
        assertEquals(0, actual.getTransformationFromParent().rotationalDistanceTo(expected), 1e-9, actual::toString);
    }

    @Test
    void readsPositionsLimitsHomeLoadAndKinematics(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            final RoboticsAPIContext context = run.createContext();
            try {
                final LBR lbr = context.getController(StandInRun.CONTROLLER).getDevice(LBR.class);
                final Frame target = new Frame(World.Current.getRootFrame(), FLANGE);
                // The E1 of 0.25 sets joint index 2 during the LIN, as the assertion on joints[2]
                // confirms; status 7 and turn 42 come back from forward kinematics below.
                target.setRedundancyInformation(lbr, new LBRE1Redundancy(0.25, 7, 42));
                lbr.move(new PTP(new JointPosition(JOINTS)));
                lbr.move(new LIN(target));
                final double[] joints = lbr.getCommandedJointPosition().toArray();
                assertEquals(0.25, joints[2], 1e-12);
                assertTrue(lbr.checkFrameContainsRedundancy(target));

                final JointLimits limits = lbr.getJointLimits();
                // Limits are in radians: joint index 6 tops out at 170 degrees and joint 0 bottoms
                // out at -170 degrees.
                assertEquals(Math.toRadians(170), limits.getMaxJointPosition().get(6), 1e-12);
                assertEquals(Math.toRadians(-170), limits.getMinJointPosition().get(0), 1e-12);
                assertTrue(limits.isJointPositionInsideLimits(lbr.getCurrentJointPosition()));

                // a tool of 2 kg on the flange, its TCP 100 mm along the flange's z axis, seen from 10 mm above
                // the world origin
                final Tool tool = new Tool("Gripper", new LoadData(2, Transformation.of(0, 0, 50), Inertia.ZERO));
                tool.attachTo(lbr.getFlange());
                final ObjectFrame tcp = tool.addChildFrame("TCP", Transformation.of(0, 0, 100));
                final Frame base = new Frame(World.Current.getRootFrame(), Transformation.of(0, 0, 10));
                // With base as the reference, the TCP is expressed in base; base sits 10 along z,
                // so the expected value is the shift (0, 0, -10), then the flange pose, then the
                // TCP's 100 along z.
                final PositionInformation info = lbr.getPositionInformation(tcp, base);
                assertSame(base, info.getCurrentCartesianPosition().getParent());
                assertClose(Transformation.of(0, 0, -10).compose(FLANGE).compose(Transformation.of(0, 0, 100)),
                        info.getCommandedCartesianPosition());
                assertArrayEquals(joints, info.getCurrentJointPosition().toArray(), 1e-12);
                // The flange carries only the tool's load: 2 kg with its centre of mass at 50
                // along z.
                final LoadData load = lbr.calculateLoadOnFlange();
                assertEquals(2, load.getMass(), 1e-12);
                assertEquals(50, load.getCenterOfMass().getZ(), 1e-9);

                // Read with the flange as the frame, this gives back FLANGE, the LIN's target.
                final Frame flange = lbr.getCurrentCartesianPosition(lbr.getFlange());
                assertClose(FLANGE, flange);
                final Pose forward = lbr.getForwardKinematics(lbr.getCurrentJointPosition());
                assertEquals(0, FLANGE.distanceTo(forward.getTransformation()), 1e-6);
                // Forward kinematics returns the redundancy the LIN target carried: status 7, turn
                // 42, E1 0.25.
                final LBRE1Redundancy redundancy = (LBRE1Redundancy) forward.getRedundancy();
                assertEquals(List.of(7, 42, 0.25), List.of(redundancy.getStatus(), redundancy.getTurn(), redundancy.getE1()));
                // Each inverse kinematics call gives back the joints after the LIN: from FLANGE
                // without redundancy, from the flange frame through both overloads, and from the
                // flange copied into base with an alpha of 0.25 rad given in degrees.
                assertArrayEquals(joints, lbr.getInverseKinematics(FLANGE, null).toArray(), 1e-9);
                assertArrayEquals(joints, lbr.getInverseKinematicFromFrameAndRedundancy(flange).toArray(), 1e-9);
                assertArrayEquals(joints, lbr.getInverseKinematicFromFrameAndRedundancy((AbstractFrame) flange)
                        .toArray(), 1e-9);
                assertArrayEquals(joints, lbr.getAlphaInverseKinematicFromReference(flange.copy(base), null,
                        Math.toDegrees(0.25)).toArray(), 1e-9);
                // The alpha angle is joint index 2 in degrees: for JOINTS it is toDegrees(0.3).
                assertEquals(Math.toDegrees(JOINTS[2]), lbr.getAlphaAngle(new JointPosition(JOINTS)), 1e-12);

                assertTrue(lbr.getHomePosition().isNearlyEqual(new JointPosition(7)));
                // Home is set to the current flange frame, so the LBR is in home at once.
                lbr.setHomePosition(flange);
                assertTrue(lbr.isInHome());

                // A frame on the tool leads to the LBR. From the LBR's root frame, trySearchRobot
                // gives null while RoboticsAPIUtilities.searchRobot finds the LBR. A frame hanging
                // from the world throws instead.
                assertSame(lbr, DeviceUtilities.searchRobot(tcp));
                assertNull(DeviceUtilities.trySearchRobot(lbr.getRootFrame()));
                assertSame(lbr, RoboticsAPIUtilities.searchRobot(lbr.getRootFrame()));
                assertThrows(IllegalStateException.class, () -> RoboticsAPIUtilities.searchRobot(base));
                // A frame that is not attached to the robot is refused as the frame to report on.
                assertThrows(IllegalArgumentException.class, () -> lbr.getPositionInformation(base));
            } finally {
                context.dispose();
            }
        }
    }

    @Test
    void inverseKinematicsOfTheForwardFrameGivesBackTheJoints(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            final RoboticsAPIContext context = run.createContext();
            try {
                final LBR lbr = context.getController(StandInRun.CONTROLLER).getDevice(LBR.class);
                final JointPosition joints = new JointPosition(0.1, 0.2, 0.3, -0.4, 0.5, 0.6, 0.7);
                // The frame gets both the forward pose and its redundancy, so the inverse solution
                // is pinned to the same joints, within 1e-6.
                final Pose forward = lbr.getForwardKinematics(joints);
                final Frame frame = new Frame(World.Current.getRootFrame(), forward.getTransformation());
                frame.setRedundancyInformation(lbr, forward.getRedundancy());
                assertArrayEquals(joints.toArray(), lbr.getInverseKinematicFromFrameAndRedundancy(frame).toArray(),
                        1e-6);
            } finally {
                context.dispose();
            }
        }
    }
}
