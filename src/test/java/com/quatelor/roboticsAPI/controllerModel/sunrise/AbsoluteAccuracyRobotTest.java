package com.quatelor.roboticsAPI.controllerModel.sunrise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.device.IAbsoluteAccuracy;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.deviceModel.LBR;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The absolute accuracy files of the LBR, in its folder of the controller's device folder, are copied to a target
 * folder once they are all there, with the model file of the robot's serial number only.
 */
class AbsoluteAccuracyRobotTest {

    @Test
    void copiesTheAbsoluteAccuracyFiles(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            final Path robotFolder = Files.createDirectories(dir.resolve("device/LBR_1"));
            final Path target = Files.createDirectories(dir.resolve("target"));
            // This adds DeviceFolder to the first self-closed element of the configuration. Both
            // this edit and the machine data are set before createContext.
            Files.writeString(run.config(), Files.readString(run.config()).replaceFirst("/>",
                    " DeviceFolder=\"" + dir.resolve("device") + "\"/>"));
            run.standIn().setMachineData("absAccStatus", 1);
            final RoboticsAPIContext context = run.createContext();
            try {
                final IAbsoluteAccuracy accuracy = context.getController(StandInRun.CONTROLLER).getDevice(LBR.class)
                        .getCapability(IAbsoluteAccuracy.class);
                assertTrue(accuracy.isAbsoluteAccuracyEnabled());
                // The robot folder is still empty, so nothing is copied and the call returns
                // false.
                assertFalse(accuracy.copyAbsoluteAccuracyFiles(target));
                for (final String file : new String[] { "$machine.dat", "$robcor.dat", "prec_rob_0815.xml",
                        "prec_rob_4711.xml" }) {
                    Files.writeString(robotFolder.resolve(file), file);
                }
                Files.writeString(robotFolder.resolve("RobotInfo.xml"), "<RobotInfo><SerialNumber>4711</SerialNumber></RobotInfo>");
                // Serial 4711 picks prec_rob_4711.xml, and the 0815 file is left behind.
                assertTrue(accuracy.copyAbsoluteAccuracyFiles(target));
                try (Stream<Path> copied = Files.list(target.resolve("LBR_1"))) {
                    assertEquals(Set.of("$machine.dat", "$robcor.dat", "RobotInfo.xml", "prec_rob_4711.xml"),
                            copied.map(file -> file.getFileName().toString()).collect(Collectors.toSet()));
                }
                assertThrows(IllegalArgumentException.class, () -> accuracy.copyAbsoluteAccuracyFiles(dir.resolve("none")));
            } finally {
                context.dispose();
            }
        }
    }
}
