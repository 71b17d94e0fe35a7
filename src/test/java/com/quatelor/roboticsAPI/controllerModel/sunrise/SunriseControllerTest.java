package com.quatelor.roboticsAPI.controllerModel.sunrise;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.motionModel.PTP;
import com.quatelor.standin.ControllerStandIn;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A controller of a configuration file connects, lists its LBR, and the LBR reads its joints and
 * moves to a joint target that the next read returns.
 */
class SunriseControllerTest {

	@Test
	void movesTheLbrOfAConfiguredController(@TempDir final Path dir) throws Exception {
		try (StandInRun run = new StandInRun(dir)) {
			final RoboticsAPIContext context = run.createContext();
			try {
				final LBR lbr = context.getController(StandInRun.CONTROLLER).getDevice(LBR.class);
				assertEquals(ControllerStandIn.DEVICE, lbr.getName());
				assertArrayEquals(run.standIn().getJoints(), lbr.getCurrentJointPosition().toArray());

				final JointPosition target = new JointPosition(0.1, -0.2, 0.3, -0.4, 0.5, -0.6, 0.7);
				lbr.move(new PTP(target));
				// After the PTP ends, the next read returns the target up to rounding of 1e-9.
				assertArrayEquals(target.toArray(), lbr.getCurrentJointPosition().toArray(), 1e-9);
			} finally {
				context.dispose();
			}
		}
	}
}
