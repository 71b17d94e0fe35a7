/*
 * Drives the controller's safety inputs through the ControllerStandIn of a StandInRun and checks
 * that the LBR's and the controller's safety capabilities follow them. Listeners on both
 * capabilities put each new state into a blocking queue. Every poll waits up to 5 s, so the test
 * reads the states in the order the signal changes produce them. Last, the values written through
 * the LBR are read back from the standIn as one integer array.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.Tool;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;
import com.quatelor.roboticsAPI.safetyModel.ControllerSafetyState;
import com.quatelor.roboticsAPI.safetyModel.DeviceSafetyState;
import com.quatelor.roboticsAPI.safetyModel.EnablingDeviceState;
import com.quatelor.roboticsAPI.safetyModel.IControllerSafety;
import com.quatelor.roboticsAPI.safetyModel.IDeviceSafety;
import com.quatelor.roboticsAPI.safetyModel.SafetyStopType;
import com.quatelor.standin.ControllerStandIn;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The LBR's and the controller's safety states follow the controller's safety signals, and with them the operation
 * mode and the readiness to move; the modes available are the ones the safety controller permits; ESM state and
 * safety workpiece reach the safety controller, values out of range are refused before.
 */
class SunriseSafetyTest {

    @Test
    void followsTheSafetySignals(@TempDir final Path dir) throws Exception {
        // The context is disposed in the inner finally block before the run is closed, so the
        // context does not outlive the run it talks to.
        try (StandInRun run = new StandInRun(dir)) {
            final RoboticsAPIContext context = run.createContext();
            try {
                final ControllerStandIn standIn = run.standIn();
                final Controller controller = context.getController(StandInRun.CONTROLLER);
                final LBR lbr = controller.getDevice(LBR.class);
                final BlockingQueue<ControllerSafetyState> controllerStates = new LinkedBlockingQueue<>();
                final BlockingQueue<DeviceSafetyState> deviceStates = new LinkedBlockingQueue<>();
                final IControllerSafety controllerSafety = controller.getCapability(IControllerSafety.class);
                // Only the new state is queued; the old one is dropped.
                controllerSafety.addSafetyStateListener((old, state) -> controllerStates.add(state));
                lbr.getCapability(IDeviceSafety.class).addSafetyStateListener((old, state) -> deviceStates.add(state));
                // Before any signal is set, the controller reports AUT and the LBR is ready to
                // move; the later steps change these starting values.
                assertEquals(OperationMode.AUT, lbr.getOperationMode());
                assertTrue(lbr.isReadyToMove());
                assertEquals(EnumSet.of(OperationMode.T1, OperationMode.T2, OperationMode.AUT),
                        controllerSafety.getAvailableOperationModes());
                // Writing 23 to this output changes the permitted modes: afterwards KRF is among
                // the available ones, so the available set is read from this value rather than
                // fixed.
                standIn.setIo("SAMSunriseGroup.VO_OPMODES_PERMITTED", 23L);
                assertTrue(controllerSafety.getAvailableOperationModes().contains(OperationMode.KRF));

                // After this signal change the next controller state is T1, and the LBR is no
                // longer ready; a further signal has to restore readiness.
                standIn.setSafetySignal(1, 1);
                assertEquals(OperationMode.T1, controllerStates.poll(5, TimeUnit.SECONDS).getOperationMode());
                assertEquals(OperationMode.T1, lbr.getOperationMode());
                assertFalse(lbr.isReadyToMove());
                // The enabling device reported as NORMAL makes the LBR ready again in T1.
                standIn.setSafetySignal(5, 1);
                assertEquals(EnablingDeviceState.NORMAL, deviceStates.poll(5, TimeUnit.SECONDS).getEnablingDeviceState());
                assertTrue(lbr.isReadyToMove());
                // A STOP1 safety stop takes readiness away once more.
                standIn.setSafetySignal(0, 2);
                assertEquals(SafetyStopType.STOP1, deviceStates.poll(5, TimeUnit.SECONDS).getSafetyStopSignal());
                assertFalse(lbr.isReadyToMove());

                // Expected array traced: the ESM state "3" gives 3; the mass 2.5 gives 2500; the
                // translation gives 10, 20, 30; the rotation of PI/2, 0, 0 rad gives 90, 0, 0; the
                // inertia 0.1, 0.2, 0.3 gives 100, 200, 300. So mass and inertia arrive scaled by
                // 1000 and angles arrive in degrees.
                lbr.setESMState("3");
                lbr.setSafetyWorkpiece(new Tool("Workpiece", new LoadData(2.5, Transformation.ofRad(10, 20, 30, Math.PI / 2, 0, 0),
                        Inertia.of(0.1, 0.2, 0.3))));
                assertArrayEquals(new int[] { 3, 2500, 10, 20, 30, 90, 0, 0, 100, 200, 300 }, standIn.getSafetyController());
                // An ESM state of "11", a workpiece of zero mass and a NaN mass are each refused
                // with IllegalArgumentException; the NaN mass is refused by the LoadData
                // constructor itself, without any LBR call.
                assertThrows(IllegalArgumentException.class, () -> lbr.setESMState("11"));
                assertThrows(IllegalArgumentException.class,
                        () -> lbr.setSafetyWorkpiece(new Tool("Light", new LoadData(0, Transformation.IDENTITY, Inertia.ZERO))));
                assertThrows(IllegalArgumentException.class, () -> new LoadData(Double.NaN, Transformation.IDENTITY, Inertia.ZERO));
            } finally {
                context.dispose();
            }
        }
    }
}
