package com.quatelor.roboticsAPI.applicationModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.deviceModel.LBRE1Redundancy;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.Tool;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.motionModel.LIN;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.IProcessData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The application data of the example's data file in a running application: frames, a tool and a
 * workpiece created from their templates, the tool moved on the flange, and process data.
 */
class RoboticsAPIApplicationDataTest
{
    /**
     * Reads frames, creates a tool and a workpiece, moves the tool's TCP to P2 and detaches it.
     */
    public static class ToolApplication extends RoboticsAPIApplication
    {
        @Inject
        private LBR _lbr;
        @Inject
        private IApplicationData _data;

        @Override
        public void run()
        {
            // The pose is taken from the world, although Corner sits under Table: position 700,
            // 150, 200 and alpha pi/2.
            final Transformation corner = _data.getFrame("/Table/Corner").transformationFromWorld();
            assertArrayEquals(new double[] { 700, 150, 200, Math.PI / 2 },
                    new double[] { corner.getX(), corner.getY(), corner.getZ(), corner.getAlphaRad() }, 1e-9);
            // Redundancy is kept per device path; the cast fails if the data for
            // Controller_1/LBR_1 is of another kind.
            final LBRE1Redundancy redundancy = (LBRE1Redundancy) _data.getFrame("/P1")
                    .getRedundancyInformation("Controller_1/LBR_1");
            assertArrayEquals(new double[] { 0.5, 2, 5 },
                    new double[] { redundancy.getE1(), redundancy.getStatus(), redundancy.getTurn() });
            // A path with no frame gives null here.
            assertNull(_data.tryGetFrame("/Table/Nothing"));

            // The result type comes from the assignment target, so a template of another kind
            // would fail here with a ClassCastException.
            final Workpiece box = _data.createFromTemplate("Box");
            assertEquals(0.8, box.getLoadData().getMass());
            assertEquals(50, box.getDefaultMotionFrame().getZ());

            final Tool tool = _data.createFromTemplate("Gripper");
            assertEquals(60, tool.getLoadData().getCenterOfMass().getZ());
            // The default motion frame is the TCP frame object itself, not an equal copy.
            assertSame(tool.getFrame("/TCP"), tool.getDefaultMotionFrame());
            // Finger is nested under TCP, and the pose taken from the tool's root covers both
            // levels: x 10, z 120.
            final Transformation finger = tool.getRootFrame().transformationTo(tool.getFrame("/TCP/Finger"));
            assertArrayEquals(new double[] { 10, 120 }, new double[] { finger.getX(), finger.getZ() }, 1e-9);
            tool.attachTo(_lbr.getFlange());
            tool.move(new LIN(_data.getFrame("/P2")));
            tool.detach();
            // Once detached, the same kind of move throws IllegalStateException.
            assertThrows(IllegalStateException.class, () -> tool.move(new LIN(_data.getFrame("/P1"))));
        }
    }

    /**
     * Reads a process data, sets it and tells its listener.
     */
    public static class ProcessDataApplication extends RoboticsAPIApplication
    {
        @Override
        public void run()
        {
            final IProcessData speed = getApplicationData().getProcessData("speed");
            final List<Object> told = new ArrayList<>();
            // The listener records "locked" if it runs while holding the data's monitor; the
            // expected values show that it runs outside that lock.
            speed.addProcessDataListener(data -> told.add(Thread.holdsLock(data) ? "locked" : data.getValue()));
            assertEquals(0.25, speed.<Double> getValue());
            // The text "0.5" reaches the listener as the Double 0.5, so the string is converted
            // before it is stored.
            speed.setValue("0.5");
            // Changing the default leaves the value at 0.5, yet the listener is told again: the
            // second entry is 0.5, not 0.3.
            speed.setDefaultValue(0.3);
            assertEquals(List.of(0.5, 0.5), told);
            assertNull(getApplicationData().tryGetProcessData("feed"));
        }
    }

    @Test
    void toolFromItsTemplateMovesOnTheFlange(@TempDir final Path dir) throws Exception
    {
        try (StandInRun run = new StandInRun(dir))
        {
            // P2 puts the TCP at z 400. The flange's z axis points down (third row 0, 0, -1), so
            // the flange frame checked below sits 120 mm higher, at 520.
            run.run(ToolApplication.class);
            // the TCP, 120 mm in front of the flange, at P2 (500, 100, 400, turned by pi about x)
            assertArrayEquals(new double[] { 1, 0, 0, 500, 0, -1, 0, 100, 0, 0, -1, 520 }, run.standIn().getFrame(),
                    1e-9);
        }
    }

    @Test
    void processDataIsSetAndTellsItsListener(@TempDir final Path dir) throws Exception
    {
        try (StandInRun run = new StandInRun(dir))
        {
            run.run(ProcessDataApplication.class);
        }
    }
}
