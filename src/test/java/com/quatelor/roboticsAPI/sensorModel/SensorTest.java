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
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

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

	/**
	 * One run, context and LBR serve all tests, so each test sets the values it reads instead of
	 * relying on the order the tests run in.
	 */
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
		// Measured torques come back with their sign inverted (1 gives -1); external torques come
		// back as they were set.
		assertArrayEquals(new double[] { -1, -2, -3, -4, -5, -6, -7 }, _lbr.getMeasuredTorque().getTorqueValues());
		assertArrayEquals(new double[] { 7, 6, 5, 4, 3, 2, 1 }, _lbr.getExternalTorque().getTorqueValues());
	}

	@Test
	void forceAndTorqueAtAFrameAreMovedAndTurnedThere() {
		_run.standIn().setForce(new double[] { 1, 2, 3, 4, 5, 6 });
		final ForceSensorData flange = _lbr.getExternalForceTorque(_lbr.getFlange());
		assertEquals(Vector.of(1, 2, 3), flange.getForce());
		assertEquals(Vector.of(4, 5, 6), flange.getTorque());
		// 100 mm along the flange's z axis, turned 90 degrees about it: its x axis is the flange's y axis, its y axis
		// the flange's -x axis, and the torque there is the flange's less (0, 0, 0.1 m) x force
		final ForceSensorData turned = _lbr.getExternalForceTorque(
				new Frame(_lbr.getFlange(), Transformation.ofRad(0, 0, 100, Math.PI / 2, 0, 0)));
		// The lever arm gives (0, 0, 0.1) x (1, 2, 3) = (-0.2, 0.1, 0), so the torque there is
		// (4.2, 4.9, 6) in flange axes. In the turned axes, x takes the flange's y and y takes the
		// flange's -x, which gives (4.9, -4.2, 6); the force (1, 2, 3) becomes (2, -1, 3).
		assertEquals(0, turned.getForce().subtract(Vector.of(2, -1, 3)).length(), 1e-9);
		assertEquals(0, turned.getTorque().subtract(Vector.of(4.9, -4.2, 6)).length(), 1e-9);
	}

	@Test
	void temperaturesAreInCelsius() {
		final LbrTemperatureSensorData temperatures = _lbr.getTemperatures();
		assertTrue(Arrays.stream(temperatures.getJointTemperatureSensorData().getTemperaturesGms1()).allMatch(t -> t == 25));
		assertEquals(25, temperatures.getPdsTemperatureSensorData().getSingleTemperatureFcuBrake(3));
	}

	@Test
	void aTorqueSensorIsInOrderInStateZeroOnly() {
		// Joint index 6 is zero-based, so this is J7; J1 keeps state 0.
		_run.standIn().setTorqueSensorState(6, 2);
		assertTrue(_lbr.checkTorqueSensor(JointEnum.J1));
		assertFalse(_lbr.checkTorqueSensor(JointEnum.J7));
	}
}
