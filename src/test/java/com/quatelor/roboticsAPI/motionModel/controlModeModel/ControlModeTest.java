/*
 * Moves an LBR with each kind of control mode and reads back the parameter map the run's
 * controller received for that motion. The entry under the empty key names the controller type,
 * and the named entries carry the mode's values. A second test builds modes without a robot and
 * checks that setters and factories refuse values outside their ranges.
 */
package com.quatelor.roboticsAPI.motionModel.controlModeModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.motion.MotionException;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.CartDOF;
import com.quatelor.roboticsAPI.geometricModel.CartPlane;
import com.quatelor.roboticsAPI.motionModel.PTP;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A control mode set on a motion reaches its mapper and the pipe the LBR names for it, and the SPR the controller
 * receives carries the mode's parameters; the modes reject values out of their ranges.
 */
class ControlModeTest {

    /**
     * Each call replaces the map returned by the previous one, so checks must read a map right
     * after the move that produced it.
     */
    private static Map<String, Object> move(final LBR lbr, final StandInRun run, final IMotionControlMode mode) {
        lbr.move(new PTP(new JointPosition(7)).setMode(mode));
        return run.standIn().getMotionParameters();
    }

    @Test
    void modeParametersReachTheSpr(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            final RoboticsAPIContext context = run.createContext();
            try {
                final LBR lbr = context.getController(StandInRun.CONTROLLER).getDevice(LBR.class);
                final PositionControlMode position = new PositionControlMode();
                position.setMaxJointSpeed(1, 2, 3, 4, 5, 6, 7);
                Map<String, Object> spr = move(lbr, run, position);
                // Position control selects JntStateSpaceCtrl, and its max joint speeds go through
                // as given, one value per joint.
                assertEquals("JntStateSpaceCtrl", spr.get(""));
                assertArrayEquals(new double[] { 1, 2, 3, 4, 5, 6, 7 }, (double[]) spr.get("AxisValidator.maxAxSpeed"));

                // setDampingForAllJoints(0.5) spreads the single value over all seven joints,
                // while the stiffness keeps its per-joint order 1 to 7.
                spr = move(lbr, run, new JointImpedanceControlMode(1, 2, 3, 4, 5, 6, 7).setDampingForAllJoints(0.5));
                assertEquals("JntImp", spr.get(""));
                assertArrayEquals(new double[] { 1, 2, 3, 4, 5, 6, 7 }, (double[]) spr.get("JntImp.K_j"));
                assertArrayEquals(new double[] { .5, .5, .5, .5, .5, .5, .5 }, (double[]) spr.get("JntImp.D_j"));
                // A mode built with the single argument 3 is accepted when built and refused with
                // MotionException only when it is moved.
                assertThrows(MotionException.class, () -> move(lbr, run, new JointImpedanceControlMode(3)));

                final CartesianImpedanceControlMode cartesian = new CartesianImpedanceControlMode();
                // parametrize(X, C) applies damping and max force to X and C only: damping becomes
                // {.3, .7, .7, .7, .7, .3}, with the others keeping 0.7, and force becomes {50, 0,
                // 0, 0, 0, 50}; the true flag adds a stop condition on isCtrlForceSat.
                cartesian.parametrize(CartDOF.X, CartDOF.C).setDamping(0.3).setMaxControlForce(50, true);
                spr = move(lbr, run, cartesian);
                assertEquals("CartImpWithJntInterface", spr.get(""));
                assertArrayEquals(new double[] { .3, .7, .7, .7, .7, .3 }, (double[]) spr.get("CartImpWithJntInterface.D_xi"));
                assertArrayEquals(new double[] { 50, 0, 0, 0, 0, 50 },
                        (double[]) spr.get("CartImpWithJntInterface.maxCtrlForce"));
                assertTrue(((List<?>) spr.get("STOPCONDITIONS")).stream().anyMatch(c -> c.toString().endsWith(".isCtrlForceSat != 0")));

                // A Lissajous pattern in XY with frequency 2, amplitude 5 and stiffness 500 gives
                // stiffness 500 on X and Y, 2000 on Z and 200 on the rotations, amplitude 5 on X
                // and Y, frequency 2 on X and 0.8 on Y, and a 90 phase on Y.
                spr = move(lbr, run, CartesianSineImpedanceControlMode.createLissajousPattern(CartPlane.XY, 2, 5, 500));
                assertEquals("CartImpWithJntInterface", spr.get(""));
                assertArrayEquals(new double[] { 500, 500, 2000, 200, 200, 200 }, (double[]) spr.get("CartImpWithJntInterface.K_x"));
                assertArrayEquals(new double[] { 5, 5, 0, 0, 0, 0 }, (double[]) spr.get("forceFunctionGenerator.Amplitude"));
                // Y's 0.8 is derived from X's frequency rather than given, so it is compared with
                // a tolerance.
                assertArrayEquals(new double[] { 2, .8, 0, 0, 0, 0 }, (double[]) spr.get("forceFunctionGenerator.Frequency"), 1e-12);
                assertArrayEquals(new double[] { 0, 90, 0, 0, 0, 0 }, (double[]) spr.get("forceFunctionGenerator.Phase"));
            } finally {
                context.dispose();
            }
        }
    }

    /**
     * Each refused setter throws IllegalArgumentException: negative stiffness, damping 1.1,
     * rotational stiffness 301, X damping 0.05, and a sine pattern with amplitude -1 or frequency
     * NaN.
     */
    @Test
    void modesRejectValuesOutOfRange() {
        final JointImpedanceControlMode joint = new JointImpedanceControlMode(7);
        assertThrows(IllegalArgumentException.class, () -> joint.setStiffness(1, 1, 1, -1, 1, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> joint.setDamping(0, 0, 0, 0, 0, 0, 1.1));
        // A refused setStiffness or setDamping call must leave the mode as it was, so it still
        // equals a freshly built mode.
        assertArrayEquals(new JointImpedanceControlMode(7).getStiffness(), joint.getStiffness());
        final CartesianImpedanceControlMode cartesian = new CartesianImpedanceControlMode();
        assertThrows(IllegalArgumentException.class, () -> cartesian.parametrize(CartDOF.ROT).setStiffness(301));
        assertThrows(IllegalArgumentException.class, () -> cartesian.parametrize(CartDOF.X).setDamping(0.05));
        assertThrows(IllegalArgumentException.class,
                () -> CartesianSineImpedanceControlMode.createSinePattern(CartDOF.Z, 2, -1, 500));
        assertThrows(IllegalArgumentException.class,
                () -> CartesianSineImpedanceControlMode.createSinePattern(CartDOF.Z, Double.NaN, 1, 500));
    }
}
