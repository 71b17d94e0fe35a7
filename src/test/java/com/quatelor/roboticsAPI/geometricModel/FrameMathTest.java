package com.quatelor.roboticsAPI.geometricModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.IApplicationData;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.physics.PhysicsUtils;
import com.quatelor.roboticsAPI.motionModel.LIN;

import java.nio.file.Path;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Frame math as an application uses it on a tool and a workpiece that the LBR carries: distances, static paths,
 * paths, copies of a moving frame, the load on the flange and snapshots of the tool.
 */
class FrameMathTest
{
    private static final double EPS = 1e-9;

    /**
     * Carries the box on the gripper's TCP to P2, measures there, and moves on to P1.
     */
    public static class CarryApplication extends RoboticsAPIApplication
    {
        @Inject
        private LBR _lbr;
        @Inject
        private IApplicationData _data;

        @Override
        public void run()
        {
            // The templates and frames P1 and P2 come from the application data of the run.
            final Tool tool = _data.createFromTemplate("Gripper");
            tool.attachTo(_lbr.getFlange());
            final ObjectFrame tcp = tool.getFrame("/TCP");
            _data.<Workpiece> createFromTemplate("Box").attachTo(tcp);
            final ObjectFrame p1 = _data.getFrame("/P1"), p2 = _data.getFrame("/P2");
            tool.move(new LIN(p2));

            // After the LIN, the TCP is at P2 within 1e-6 mm and 1e-9 rad.
            assertTrue(tcp.isCloseTo(p2, 1e-6, 1e-9));
            // False means at least one of the two tolerances is exceeded against P1.
            assertFalse(tcp.isCloseTo(p1, 199, 1));
            // C = pi turns P2's z axis down.
            assertArrayEquals(new double[] { 500, 100, 400, 0, 0, Math.PI }, new double[] { p2.getX(), p2.getY(),
                    p2.getZ(), p2.getAlphaRad(), p2.getBetaRad(), p2.getGammaRad() }, EPS);
            // the static path from the TCP ends at the flange, which the robot moves
            assertEquals(-120, tcp.staticTransformationTo(_lbr.getFlange()).getZ(), EPS);
            // No static path reaches P2, because the TCP's chain to the world runs through the
            // moving robot.
            assertThrows(PathNotFoundException.class, () -> tcp.staticTransformationTo(p2));
            assertEquals("/LBR_1/Flange/" + tool.getName() + "/TCP", tcp.getPath());
            // The path relative to the tool's root frame has no leading slash.
            assertEquals("TCP/Finger", TreeUtilities.getFramePath(tool.getFrame("/TCP/Finger"), tool.getRootFrame()));

            // 1.5 kg at 60 mm and 0.8 kg at 120 + 25 mm along the flange's z axis, inertia about the joint centre
            final double com = (1.5 * 60 + 0.8 * 145) / 2.3;
            final LoadData load = PhysicsUtils.calculateLoadData(_lbr.getFlange());
            // Masses are in kg and positions in mm; com / 1000 converts to m for the parallel-axis
            // terms, which shift each part's inertia to the combined centre. com = (90 + 116) /
            // 2.3 ≈ 89.57 mm.
            assertArrayEquals(new double[] { 2.3, com, 0.004 + 1.5 * Math.pow(0.06 - com / 1000, 2)
                    + 0.8 * Math.pow(0.145 - com / 1000, 2) }, new double[] { load.getMass(),
                            load.getCenterOfMass().getZ(), load.getInertia().getJX() }, EPS);
            // The snapshot carries the same load as the flange computation, and its motion frame
            // is the TCP, 120 mm from the tool's root.
            final PhysicalObject snapshot = SceneGraphUtilities.createPhysicalSnapshot(tool, tcp);
            assertEquals(load, snapshot.getLoadData());
            assertEquals(120, snapshot.getDefaultMotionFrame().getZ(), EPS);
            final Tool tree = SceneGraphUtilities.createTreeSnapshot(tool);
            // The tree snapshot keeps the box as a child, attached 120 mm from the tool's root.
            assertEquals(120, tree.getRootFrame().transformationTo(tree.getChildren().get(0).getRootFrame()).getZ(), EPS);

            // a copy of the flange keeps the pose the flange had
            final Frame flangeAtP2 = _lbr.getFlange().copy();
            tool.move(new LIN(p1));
            // The TCP sits 120 mm from the flange, so the copy stays 120 from P2 while the live
            // flange is 120 from P1.
            assertEquals(120, flangeAtP2.distanceTo(p2), EPS);
            assertEquals(120, _lbr.getFlange().distanceTo(p1), EPS);
        }
    }

    @Test
    void measuresWhatTheRobotCarries(@TempDir final Path dir) throws Exception
    {
        try (StandInRun run = new StandInRun(dir))
        {
            run.run(CarryApplication.class);
        }
    }

    @Test
    void refusesWhatItCannotCompute()
    {
        final SpatialObject table = new SpatialObject("table");
        final ObjectFrame corner = table.addChildFrame("corner", Transformation.of(100, 0, 0));
        // A null frame is refused as an argument rather than dereferenced.
        assertThrows(IllegalArgumentException.class, () -> corner.isCloseTo(null, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> table.getRootFrame().getPathFrom(corner));
        // The root frame of an object attached to nothing has no pose, so reading its coordinates
        // throws.
        assertThrows(IllegalStateException.class, () -> table.getRootFrame().getX());
        assertThrows(NullPointerException.class, () -> World.Current.setGravitation(null));
    }
}
