package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.roboticsAPI.conditionModel.BasicConditions;
import com.quatelor.roboticsAPI.conditionModel.CartesianTorqueCondition;
import com.quatelor.roboticsAPI.conditionModel.ForceComponentCondition;
import com.quatelor.roboticsAPI.conditionModel.ForceCondition;
import com.quatelor.roboticsAPI.conditionModel.FrameDistanceComponentCondition;
import com.quatelor.roboticsAPI.conditionModel.FrameDistanceCondition;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.IORangeCondition;
import com.quatelor.roboticsAPI.conditionModel.JointTorqueCondition;
import com.quatelor.roboticsAPI.conditionModel.TorqueComponentCondition;
import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.CoordinateAxis;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.ioModel.IOTypes;
import com.quatelor.roboticsAPI.ioModel.Input;
import com.quatelor.roboticsAPI.motionModel.PTP;
import com.quatelor.roboticsAPI.motionModel.stopConditions.ForceStopCondition;
import com.quatelor.standin.ControllerStandIn;

import java.nio.file.Path;
import java.util.EnumSet;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each kind of condition becomes an expression that the controller finds to hold exactly when the condition does.
 */
class ConditionMapperTest {

    private static ControllerStandIn _standIn;

    public static class Evaluating extends RoboticsAPIApplication {
        @Inject
        LBR _lbr;

        @Override
        public void run() {
            // the force 3, 4, -12 N and torque 1, 2, 2 Nm at the flange, 6 Nm at joint 1, 2.5 at the analog input
            _standIn.setForce(new double[] { 3, 4, -12, 1, 2, 2 });
            _standIn.setTorques(new double[7], new double[] { 6, 0, 0, 0, 0, 0, 0 });
            _standIn.setIo("G.A", 2.5);
            final Frame flange = _lbr.getFlange();
            final Frame near = new Frame(World.Current.getRootFrame(), Transformation.of(3, 4, 0));
            // The force magnitude is √(9+16+144) = 13, so the 12.9 threshold holds and the 13.1
            // threshold does not.
            final ICondition force = ForceCondition.createSpatialForceCondition(flange, 12.9);
            final ICondition analog = new IORangeCondition(new Input(_lbr.getController(), "G", "A", IOTypes.ANALOG,
                    16), 2, 3);
            // Traces: shear in the XY plane is √(9+16) = 5 > 4.9, normal along X is 3 < 3.1, and
            // spatial torque is √(1+4+4) = 3 > 2.9. For the component and joint conditions, -12
            // lies outside -11..5, 6 lies outside -5..5 and 1 lies inside -5..1.5, so they hold
            // when the value leaves the range. The IO range holds with 2.5 inside 2..3. Because
            // force and analog both hold, the xor and the and-not are false.
            final Object[] held = { force, true, ForceCondition.createSpatialForceCondition(flange, 13.1), false,
                    ForceCondition.createShearForceCondition(flange, CoordinateAxis.Z, 4.9), true,
                    ForceCondition.createNormalForceCondition(flange, CoordinateAxis.X, 3.1), false,
                    CartesianTorqueCondition.createSpatialTorqueCondition(flange, 2.9), true,
                    new ForceComponentCondition(flange, CoordinateAxis.Z, -11, 5), true,
                    new TorqueComponentCondition(flange, CoordinateAxis.X, -5, 1.5), false,
                    new JointTorqueCondition(_lbr, JointEnum.J1, -5, 5), true,
                    new JointTorqueCondition(_lbr, JointEnum.J2, -5, 5), false,
                    new FrameDistanceCondition(flange, near, 4.9), false,
                    new FrameDistanceComponentCondition(flange, near, 3.1, World.Current.getRootFrame(),
                            EnumSet.of(CoordinateAxis.X)), true,
                    analog, true, BasicConditions.xor(force, analog), false,
                    BasicConditions.and(force, BasicConditions.not(analog)), false };
            // Entries come in pairs, a condition followed by its expected result, and the
            // condition's text labels any failure.
            for (int i = 0; i < held.length; i += 2) {
                assertEquals(held[i + 1], getObserverManager().evaluate((ICondition) held[i]), held[i].toString());
            }
            // The Z force of -12 lies outside -5..5, so the condition is expected to fire as soon
            // as the move starts.
            final ForceStopCondition tooMuch = new ForceStopCondition().validForceZ(-5, 5);
            assertSame(tooMuch, _lbr.move(new PTP(new JointPosition(0.5, 0, 0, 0, 0, 0, 0)).breakWhen(tooMuch))
                    .getFiredBreakConditionInfo().getFiredCondition());
            // Because the break fires at once, every joint is expected to stay at zero.
            assertArrayEquals(new double[7], _standIn.getJoints());
            // The frame position stored at firing is expected to match the flange's current
            // position to within 1e-6.
            assertEquals(0, tooMuch.getPositionOfMeasureFrameWhenFired().distanceTo(
                    _lbr.getCurrentCartesianPosition(flange)), 1e-6);
        }
    }

    @Test
    void conditionsHoldOnTheControllerAsTheyAreMeant(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            _standIn = run.standIn();
            run.run(Evaluating.class);
        }
    }
}
