/*
 * Runs applications through StandInRun that look up the controller and its device by name. App
 * checks that the names lead to the very LBR instance that was injected, and that unknown
 * controller or device names throw IllegalArgumentException. The test then edits the configuration
 * file so the device is built as Plain, a Device subclass that is no robot. It then runs
 * NoRobotApp, which can get the device but is refused it as a robot.
 */
package com.quatelor.roboticsAPI.applicationModel.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.standin.ControllerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An application reaches its controller and devices by name; unknown names and a device that is
 * no robot asked as a robot are refused.
 */
class RoboticsAPITaskTest {

    public static class App extends RoboticsAPIApplication {
        @Inject
        LBR _lbr;

        @Override
        public void run() {
            final Controller controller = getController(StandInRun.CONTROLLER);
            // The controller holds exactly this one device; copying its devices into a List lets
            // them be compared with List.of.
            assertEquals(List.of(_lbr), List.copyOf(controller.getDevices()));
            // assertSame shows that each lookup returns the injected instance, not an equal copy.
            assertSame(_lbr, getRobot(StandInRun.CONTROLLER, ControllerStandIn.DEVICE));
            assertSame(_lbr, getDevice(controller, ControllerStandIn.DEVICE));
            assertThrows(IllegalArgumentException.class, () -> getRobot(controller, "LBR_2"));
            assertThrows(IllegalArgumentException.class, () -> getDevice("Other", ControllerStandIn.DEVICE));
        }
    }

    /** The controller's device as configured with a class that is no robot. */
    public static class Plain extends Device {
        public Plain(final Controller controller, final String name) {
            super(controller, name);
        }
    }

    public static class NoRobotApp extends RoboticsAPIApplication {
        @Override
        public void run() {
            assertInstanceOf(Plain.class, getDevice(StandInRun.CONTROLLER, ControllerStandIn.DEVICE));
            assertThrows(IllegalArgumentException.class,
                    () -> getRobot(StandInRun.CONTROLLER, ControllerStandIn.DEVICE));
        }
    }

    @Test
    void findsControllerAndDevicesByName(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            run.run(App.class);
            // The configuration's Controller element is self-closed just before DataSource. The
            // replacement opens that element, adds a DeviceType child naming Plain for LBR_1 and
            // closes it. If that text is absent, replace changes nothing.
            Files.writeString(run.config(), Files.readString(run.config()).replace("\"/><DataSource",
                    "\"><DeviceType Name=\"LBR_1\" Class=\"" + Plain.class.getName() + "\"/></Controller><DataSource"));
            run.run(NoRobotApp.class);
        }
    }
}
