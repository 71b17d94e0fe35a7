/*
 * Moves an LBR with velocity-controlled joint and Cartesian motions, setting the velocities on
 * each motion's data source after the motion has started. moveAsync returns at once. The motion
 * runs for about 300 ms, cancelling the data source ends it, and await waits for the stop. The
 * final positions are checked against the ratio of the commanded velocities rather than exact
 * distances, because the run time is only approximate.
 */
package com.quatelor.roboticsAPI.motionModel.velocityControlled;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A velocity-controlled motion moves the robot with the velocities set on its data source until the data source is
 * cancelled.
 */
class VelocityControlledMotionTest {

    @Test
    void motionsFollowTheVelocitiesSet(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            final RoboticsAPIContext context = run.createContext();
            try {
                final LBR lbr = context.getController(StandInRun.CONTROLLER).getDevice(LBR.class);
                final VelocityControlledJointMotion joint = new VelocityControlledJointMotion();
                IMotionContainer container = lbr.moveAsync(joint);
                // Joint 7 is commanded -0.1, minus half of joint 1's 0.2, and all other joints get
                // 0.
                joint.getDataSource().setCommandedVelocities(0.2, 0, 0, 0, 0, 0, -0.1);
                Thread.sleep(300);
                joint.getDataSource().cancel();
                container.await();
                final double[] q = lbr.getCurrentJointPosition().toArray();
                assertTrue(q[0] > 0.02);
                // The joint ratio must hold to 1e-12: if joint 1 ends at 0.06, joint 7 ends at
                // -0.03 and all others stay at 0.
                assertArrayEquals(new double[] { q[0], 0, 0, 0, 0, 0, -q[0] / 2 }, q, 1e-12);

                // The flange's world z is read before the Cartesian motion so that its change can
                // be compared with the x travel.
                final double z = lbr.getCurrentCartesianPosition(lbr.getFlange()).transformationFromWorld().getZ();
                final VelocityControlledCartesianMotion cartesian = new VelocityControlledCartesianMotion(
                        World.Current.getRootFrame());
                container = lbr.moveAsync(cartesian);
                // The first three values are 100 along x and -50 along z in the world root frame.
                cartesian.getDataSource().setCommandedVelocities(100, 0, -50, 0, 0, 0, 0);
                Thread.sleep(300);
                cartesian.getDataSource().cancel();
                container.await();
                final Transformation flange = lbr.getCurrentCartesianPosition(lbr.getFlange()).transformationFromWorld();
                assertTrue(flange.getX() > 10);
                // The checks treat the flange's final world x as the x travel, and z must drop by
                // half of it: an x of 30 gives a z of z - 15, with y unchanged at 0.
                assertEquals(z - flange.getX() / 2, flange.getZ(), 1e-9);
                assertEquals(0, flange.getY(), 1e-12);
            } finally {
                context.dispose();
            }
        }
    }
}
