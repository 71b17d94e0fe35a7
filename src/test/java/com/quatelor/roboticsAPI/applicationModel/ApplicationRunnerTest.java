package com.quatelor.roboticsAPI.applicationModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.quatelor.standin.ControllerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runner starts an application against the controller of a configuration file: the application
 * gets its LBR injected and the motions it runs reach the controller.
 */
class ApplicationRunnerTest {

    @Test
    void runsTheExampleApplication(@TempDir final Path dir) throws Exception {
        try (ControllerStandIn controller = new ControllerStandIn(0)) {
            final Path config = dir.resolve("RoboticsAPI.config.xml");
            Files.writeString(config, "<RoboticsAPIConfiguration><Controller Name=\"C\""
                    + " Class=\"com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController\""
                    + " NameserverAddress=\"127.0.0.1\" NameserverPort=\"" + controller.getPort() + "\"/>"
                    + "<DataSource Name=\"D\" Class=\"com.quatelor.roboticsAPI.persistenceModel.XmlApplicationDataSource\""
                    + " DataFile=\"RoboticsAPI.data.xml\" AutoSave=\"false\"/></RoboticsAPIConfiguration>");
            ApplicationRunner.main(new String[] { ExampleApplication.class.getName(), config.toString() });
            // the flange frame in the world, 3x4 row first: P2 at 500, 100, 400, turned by pi about x
            assertArrayEquals(new double[] { 1, 0, 0, 500, 0, -1, 0, 100, 0, 0, -1, 400 }, controller.getFrame(), 1e-9);
        }
    }
}
