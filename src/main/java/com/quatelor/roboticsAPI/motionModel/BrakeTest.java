package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.commandModel.IRuntimeDataProvider;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.PositionControlMode;

/**
 * Motion that tests the brake of one joint. The result is read from its {@link BrakeTestRuntimeData}.
 */
public final class BrakeTest extends AbstractSunriseMotion<BrakeTest> implements
		IRuntimeDataProvider<BrakeTestRuntimeData>
{
	/**
	 * Time in seconds after which the brake test is aborted with an error.
	 */
	private static final double TIME_OUT_SECONDS = 30;

	private final int _joint;
	/**
	 * Null means no holding torque was set; isRequiredHoldingTorqueSet tests exactly this.
	 */
	private Double _requiredHoldingTorque;
	private boolean _isCyclicBrakeTestMonitoringActive;

	/**
	 * Constructs a brake test in position control.
	 * 
	 * @param joint
	 *            index of the joint whose brake is tested, starting with 0
	 */
	public BrakeTest(final int joint)
	{
		_joint = joint;
		// Every brake test runs in position control; callers can replace the mode later through
		// setMode.
		setMode(new PositionControlMode());
	}

	/**
	 * @return index of the tested joint, starting with 0
	 */
	public int getJoint()
	{
		return _joint;
	}

	/**
	 * @return index of the tested axis, starting with 0
	 */
	public int getAxis()
	{
		// Same value as getJoint; joint and axis index are one number here.
		return _joint;
	}

	/**
	 * Sets the holding torque the brake must reach instead of the internal reference torque.
	 * 
	 * @param requiredHoldingTorque
	 *            the holding torque in Nm
	 * @return this brake test
	 */
	public BrakeTest setRequiredHoldingTorque(final double requiredHoldingTorque)
	{
		_requiredHoldingTorque = requiredHoldingTorque;
		return self();
	}

	public boolean isRequiredHoldingTorqueSet()
	{
		return _requiredHoldingTorque != null;
	}

	public double getRequiredHoldingTorque()
	{
		// Unboxing a null throws NullPointerException, so check isRequiredHoldingTorqueSet first.
		return _requiredHoldingTorque;
	}

	/**
	 * Activates or deactivates the cyclic brake test monitoring for the tested joint.
	 * 
	 * @param active
	 *            <code>true</code> to activate the monitoring
	 * @return this brake test
	 */
	public BrakeTest setCyclicBrakeTestMonitoring(final boolean active)
	{
		_isCyclicBrakeTestMonitoringActive = active;
		return self();
	}

	public boolean isCyclicBrakeTestMonitoringActive()
	{
		return _isCyclicBrakeTestMonitoringActive;
	}

	/**
	 * @return the time in seconds after which the brake test is aborted
	 */
	public double getTimeOut()
	{
		return TIME_OUT_SECONDS;
	}

	@Override
	public BrakeTestRuntimeData createRuntimeData()
	{
		return new BrakeTestRuntimeData(this);
	}

	@Override
	public String toString()
	{
		// Shows the axis one-based, so joint 0 prints as "BrakeTest A1".
		return "BrakeTest A" + (_joint + 1);
	}
}
