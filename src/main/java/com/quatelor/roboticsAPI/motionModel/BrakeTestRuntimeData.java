package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.threading.ThreadUtil;
import com.quatelor.roboticsAPI.commandModel.AbstractCommandRuntimeData;
import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.brakeTest.BrakeState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.brakeTest.BrakeTestResult;

/**
 * The runtime data of brake test motion.
 */
public class BrakeTestRuntimeData extends AbstractCommandRuntimeData implements
		ICommandRuntimeData {
	// ---------------------------------------------------------------------------
	// private field
	// ---------------------------------------------------------------------------

	private final BrakeTest _brakeTestMotion;
	/**
	 * All measured values stay at 0.0 and the state stays null until the setters and
	 * finalizeResult are called.
	 */
	private boolean _isFinished;
	private int _motorIndex;
	private int _brakeIndex;
	private double _friction;
	private double _gravity;
	private double _measuredBrakeHoldingTorque;
	private double _motorHoldingTorque;
	private double _motorMaximalTorque;
	private double _maxBrakeHoldingTorque;
	private double _minBrakeHoldingTorque;
	private double _testedTorque;
	private BrakeState _state;

	/**
	 * Construct the runtime data for a brake test motion.
	 * 
	 * @param brakeTestMotion
	 *            the brake test motion
	 */
	public BrakeTestRuntimeData(BrakeTest brakeTestMotion) {
		_brakeTestMotion = brakeTestMotion;
		_isFinished = false;
		_motorIndex = 0;
		_brakeIndex = 0;
		_friction = 0.0;
		_gravity = 0.0;
		_measuredBrakeHoldingTorque = 0.0;
		_motorHoldingTorque = 0.0;
		_motorMaximalTorque = 0.0;
		_maxBrakeHoldingTorque = 0.0;
		_minBrakeHoldingTorque = 0.0;
		_testedTorque = 0.0;
		_state = null;
	}

	/**
	 * Get the brake test result. <br>
	 * <b>Attention!!!</b> When the brake test motion is not finished yet, this
	 * method blocks the current thread for up to about one second and then
	 * throws an {@link IllegalStateException}.
	 * 
	 * @return the brake test result
	 */
	public BrakeTestResult getBrakeTestResult() {
		// wait until the result is available, i.e. when the brake test motion
		// is finished
		int retry = 0;
		// The wait is bounded at 10 retries of 100 ms each, so a caller blocks for about one
		// second at most before the exception is thrown.
		final int MAX_RETRY = 10;
		// _isFinished is not volatile and is not guarded by a lock, so the loop relies on the
		// sleep call to observe a write made by another thread.
		while (!_isFinished) {
			if (retry == MAX_RETRY) {
				// The axis is shown one-based in the message, so axis index 0 is reported as "A1".
				String msg = "Brake test result for axis A"
						+ (_brakeTestMotion.getAxis() + 1)
						+ " is not available. Brake test motion is probably not finished yet.";
				throw new IllegalStateException(msg);
			}
			ThreadUtil.milliSleep(100L);
			retry += 1;
		}
		// The result is built from whatever the setters last stored, so every setter call must
		// come before finalizeResult, or the caller can get stale values.
		return new BrakeTestResult(_brakeTestMotion.getAxis(), _motorIndex,
				_brakeIndex, 1, _friction, _gravity,
				_measuredBrakeHoldingTorque, _motorHoldingTorque,
				_motorMaximalTorque, _maxBrakeHoldingTorque,
				_minBrakeHoldingTorque, _testedTorque, _state);
	}

	/**
	 * Set the index of motor.
	 * 
	 * @param motorIndex
	 *            the index of motor
	 */
	public void setMotorIndex(int motorIndex) {
		_motorIndex = motorIndex;
	}

	/**
	 * Set the index of brake.
	 * 
	 * @param brakeIndex
	 *            the index of brake
	 */
	public void setBrakeIndex(int brakeIndex) {
		_brakeIndex = brakeIndex;
	}

	/**
	 * Set the friction.
	 * 
	 * @param friction
	 *            the friction
	 */
	public void setFriction(double friction) {
		_friction = friction;
	}

	/**
	 * Set the gravity.
	 * 
	 * @param gravity
	 *            the gravity
	 */
	public void setGravity(double gravity) {
		_gravity = gravity;
	}

	/**
	 * Set the measured brake holding torque.
	 * 
	 * @param measuredBrakeHoldingTorque
	 *            the measured brake holding torque
	 */
	public void setMeasuredBrakeHoldingTorque(double measuredBrakeHoldingTorque) {
		_measuredBrakeHoldingTorque = measuredBrakeHoldingTorque;
	}

	/**
	 * Set the motor holding torque.
	 * 
	 * @param motorHoldingTorque
	 *            the motor holding torque
	 */
	public void setMotorHoldingTorque(double motorHoldingTorque) {
		_motorHoldingTorque = motorHoldingTorque;
	}

	/**
	 * Set the maximal motor torque.
	 * 
	 * @param motorMaximalTorque
	 *            the maximal motor torque
	 */
	public void setMotorMaximalTorque(double motorMaximalTorque) {
		_motorMaximalTorque = motorMaximalTorque;
	}

	/**
	 * Set the maximal brake holding torque.
	 * 
	 * @param maxBrakeHoldingTorque
	 *            the maximal brake holding torque
	 */
	public void setMaxBrakeHoldingTorque(double maxBrakeHoldingTorque) {
		_maxBrakeHoldingTorque = maxBrakeHoldingTorque;
	}

	/**
	 * Set the minimal brake holding torque.
	 * 
	 * @param minBrakeHoldingTorque
	 *            the minimal brake holding torque
	 */
	public void setMinBrakeHoldingTorque(double minBrakeHoldingTorque) {
		_minBrakeHoldingTorque = minBrakeHoldingTorque;
	}

	/**
	 * Set the tested torque.
	 * 
	 * @param testedTorque
	 *            the tested torque
	 */
	public void setTestedTorque(double testedTorque) {
		_testedTorque = testedTorque;
	}

	/**
	 * Finalize the brake test result.
	 * 
	 * @param state
	 *            the state of the brake test
	 */
	public void finalizeResult(BrakeState state) {
		// The finished flag is set before the state is stored, so a waiting reader can briefly see
		// a finished result whose state is still null.
		_isFinished = true;
		_state = state;
	}
}
