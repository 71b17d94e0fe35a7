package com.quatelor.roboticsAPI.sensorModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sensors of an LBR read what the controller measures: joint torques (the measured ones with
 * the sign the controller inverts), the external force and torque at a frame on the flange,
 * temperatures in degrees Celsius, and whether a joint's torque sensor is in order.
 */
class SensorTest {

	@TempDir
	static Path _dir;
	private static StandInRun _run;
	private static RoboticsAPIContext _context;
	private static LBR _lbr;

	@BeforeAll
	static void start() throws Exception {
		_run = new StandInRun(_dir);
		_context = _run.createContext();
		_lbr = _context.getController(StandInRun.CONTROLLER).getDevice(LBR.class);
	}

	@AfterAll
	static void stop() throws Exception {
		_context.dispose();
		_run.close();
	}

	@Test
	void torquesAreTheMeasuredOnes() {
		_run.standIn().setTorques(new double[] { 1, 2, 3, 4, 5, 6, 7 }, new double[] { 7, 6, 5, 4, 3, 2, 1 });
		assertArrayEquals(new double[] { -1, -2, -3, -4, -5, -6, -7 }, _lbr.getMeasuredTorque().getTorqueValues());
		assertArrayEquals(new double[] { 7, 6, 5, 4, 3, 2, 1 }, _lbr.getExternalTorque().getTorqueValues());
	}

	@Test
	void forceAndTorqueAtAFrameAreTheEstimatedOnes() {
		_run.standIn().setForce(new double[] { 1, 2, 3, 4, 5, 6 });
		final ForceSensorData data = _lbr.getExternalForceTorque(new Frame(_lbr.getFlange(), Transformation.of(0, 0, 100)));
		assertEquals(3, data.getForce().getZ());
		assertEquals(4, data.getTorque().getX());
	}

	@Test
	void temperaturesAreInCelsius() {
		final LbrTemperatureSensorData temperatures = _lbr.getTemperatures();
		assertTrue(Arrays.stream(temperatures.getJointTemperatureSensorData().getTemperaturesGms1()).allMatch(t -> t == 25));
		assertEquals(25, temperatures.getPdsTemperatureSensorData().getSingleTemperatureFcuBrake(3));
	}

	@Test
	void aTorqueSensorIsInOrderInStateZeroOnly() {
		_run.standIn().setTorqueSensorState(6, 2);
		assertTrue(_lbr.checkTorqueSensor(JointEnum.J1));
		assertFalse(_lbr.checkTorqueSensor(JointEnum.J7));
	}
}
