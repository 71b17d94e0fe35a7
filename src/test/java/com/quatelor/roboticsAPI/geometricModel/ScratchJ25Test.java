package com.quatelor.roboticsAPI.geometricModel;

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

class ScratchJ25Test
{
    public static class App extends RoboticsAPIApplication
    {
        @Inject private LBR _lbr;
        @Inject private IApplicationData _data;

        @Override
        public void run()
        {
            final Tool tool = _data.createFromTemplate("Gripper");
            final Workpiece box = _data.createFromTemplate("Box");
            tool.attachTo(_lbr.getFlange());
            final ObjectFrame tcp = tool.getFrame("/TCP");
            box.attachTo(tcp);
            final ObjectFrame p2 = _data.getFrame("/P2");
            tool.move(new LIN(p2));
            System.out.println("tcp->p2 " + tcp.transformationTo(p2) + " dist " + tcp.distanceTo(p2) + " rot " + tcp.rotationalDistanceTo(p2));
            System.out.println("path tcp " + tcp.getPath() + " p2 " + p2.getPath() + " finger " + tool.getFrame("/TCP/Finger").getPath());
            System.out.println("tree " + TreeUtilities.getFramePath(tool.getFrame("/TCP/Finger"), tool.getRootFrame()) + " | " + TreeUtilities.getFramePath(tool.getFrame("/TCP/Finger"), null));
            System.out.println("load " + PhysicsUtils.calculateLoadData(_lbr.getFlange()));
            System.out.println("static " + tcp.staticTransformationTo(_lbr.getFlange()) + " has " + tcp.hasStaticPathTo(p2) + " " + tcp.hasPathTo(p2));
            final Frame copy = _lbr.getFlange().copy();
            System.out.println("copy parent " + copy.getParent() + " " + copy);
            PhysicalObject snap = SceneGraphUtilities.createPhysicalSnapshot(tool, tcp);
            System.out.println("snap " + snap.getLoadData() + " " + snap.getDefaultMotionFrame());
            Tool tree = SceneGraphUtilities.createTreeSnapshot(tool);
            System.out.println("tree " + tree.getChildren() + " " + tree.getLoadData() + " " + tree.getChildren().get(0).getRootFrame().getParent() + " " + tree.getRootFrame().transformationTo(tree.getChildren().get(0).getRootFrame()));
            tool.move(new LIN(_data.getFrame("/P1")));
            System.out.println("copy after " + copy.distanceTo(p2) + " live " + _lbr.getFlange().distanceTo(p2));
            TreeUtilities.dumpTree(System.out, World.Current.getRootFrame());
        }
    }

    @Test
    void explore(@TempDir final Path dir) throws Exception
    {
        try (StandInRun run = new StandInRun(dir))
        {
            run.run(App.class);
        }
    }
}
