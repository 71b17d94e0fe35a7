package com.quatelor.roboticsAPI.controllerModel.sunrise;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatelor.device.IMotionConstraints;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.deviceModel.CartVelocityLimitSourceType;
import com.quatelor.roboticsAPI.deviceModel.CartesianVelocityLimitInfo;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;
import java.util.stream.DoubleStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The LBR's own Cartesian velocity limit, set and cleared on its controller, and the motion limits of its machine
 * data, read once.
 */
class SunriseLBRLimitsTest
{
    @Test
    void limitsComeFromTheController(@TempDir final Path dir) throws Exception
    {
        try (StandInRun run = new StandInRun(dir))
        {
            final RoboticsAPIContext context = run.createContext();
            try
            {
                final SunriseLBR lbr = context.getController(StandInRun.CONTROLLER).getDevice(SunriseLBR.class);
                lbr.setDeviceCartesianVelocityLimit(250);
                CartesianVelocityLimitInfo info = lbr.getCartesianVelocityLimitInfo();
                assertEquals(250, info.getDeviceVelocityLimit());
                // With DEVICE as the only source, the aggregated limit is the device's 250.
                assertEquals(250, info.getAggregatedVelocityLimit());
                assertEquals(Set.of(CartVelocityLimitSourceType.DEVICE), info.getVelocityLimitSources());
                lbr.deactivateDeviceCartesianVelocityLimit();
                info = lbr.getCartesianVelocityLimitInfo();
                assertEquals(-1, info.getDeviceVelocityLimit());
                assertEquals(Set.of(), info.getVelocityLimitSources());
                assertThrows(IllegalArgumentException.class, () -> lbr.setDeviceCartesianVelocityLimit(0));

                final IMotionConstraints constraints = lbr.getCapability(IMotionConstraints.class);
                // The expected limits are seven joints, each at π/2.
                final double[] speed = DoubleStream.generate(() -> Math.PI / 2).limit(7).toArray();
                assertArrayEquals(speed, constraints.getMaxJointSpeed());
                assertEquals(1000, constraints.getMaxCartesianTranslationSpeed());
                // The count is taken after the first reads, so any later request to the controller
                // raises it.
                final int requests = Collections.frequency(run.standIn().getReceived(), "RemoteProcedureCall");
                // Writing into the returned array must not change what the next call returns.
                constraints.getMaxJointSpeed()[0] = 0;
                assertArrayEquals(speed, constraints.getMaxJointSpeed());
                assertEquals(requests, Collections.frequency(run.standIn().getReceived(), "RemoteProcedureCall"));
            }
            finally
            {
                context.dispose();
            }
        }
    }
}
