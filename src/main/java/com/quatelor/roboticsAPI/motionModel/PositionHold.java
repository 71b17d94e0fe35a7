package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;
import com.quatelor.roboticsAPI.conditionModel.MotionPathCondition;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

import java.util.concurrent.TimeUnit;

/**
 * This class implements a PositionHoldMotion. The robot holds its position in
 * the given control mode until the timeout is over or the motion is aborted.
 */
public final class PositionHold extends AbstractSunriseMotion<PositionHold>
{
	/**
	 * Timeout in milliseconds; -1 when no time unit was given in the constructor.
	 */
	private long _timeoutMS;
	/**
	 * When true, a stop waits until the velocities reach zero; set through setWaitForStop.
	 */
	private boolean _doCheckVelocity = true;
	/**
	 * Expected ramp time in ms until velocities reach zero on abort; 200 unless setRampTime is
	 * called.
	 */
	private long _rampTimeMS = 200;

	/**
	 * Constructs a position hold motion with arbitrary time limits. Typically
	 * the PositionHold motion is stopped either when the time is over or if a
	 * certain condition is reached.
	 * 
	 * @param controlMode
	 *            the control mode of the motion.
	 * @param timeout
	 *            the maximum time to use.
	 * @param timeUnit
	 *            the unit of the given time. NULL is permitted, which sets the
	 *            timeout to -1.
	 */
	public PositionHold(final IMotionControlMode controlMode, final long timeout, final TimeUnit timeUnit)
	{
		super();
		// The control mode is stored before the timeout is derived; the timeout branch does not
		// depend on it.
		setMode(controlMode);
		if (timeUnit == null)
		{
			// A null unit ignores the timeout argument entirely and stores the -1 marker.
			_timeoutMS = -1;
		}
		else
		{
			// TimeUnit.toMillis saturates instead of overflowing, e.g. 2 SECONDS gives 2000 and an
			// oversized value gives Long.MAX_VALUE.
			_timeoutMS = timeUnit.toMillis(timeout);
		}
	}

	/**
	 * Returns the timeout of the hold motion.
	 * 
	 * @return the timeout in milliseconds.
	 */
	public long getTimeoutMillis()
	{
		return _timeoutMS;
	}

	/**
	 * Sets if the position hold will directly stop after stop was called or if
	 * it will wait until the stop is done.
	 * 
	 * @param wait
	 *            If true, the hold will wait for the robot to stop. If false,
	 *            it will not.
	 * @return the motion object for parameterization.
	 */
	public PositionHold setWaitForStop(final boolean wait)
	{
		_doCheckVelocity = wait;
		return self();
	}

	/**
	 * Returns true, if the holding will wait until the velocities are zero
	 * after calling stop.
	 * 
	 * @return defines the wait behavior
	 */
	public boolean getWaitForStop()
	{
		return _doCheckVelocity;
	}

	/**
	 * Sets the expected ramp time, until velocities reach zero when
	 * PositionHold movement is aborted.
	 * 
	 * @param rampTime
	 * @param timeUnit
	 * @return the motion object for parameterization; the predefined ramp
	 *         time is 200 ms
	 */
	public PositionHold setRampTime(final long rampTime, final TimeUnit timeUnit)
	{
		// A null unit throws NullPointerException here, unlike the constructor, which accepts
		// null.
		_rampTimeMS = timeUnit.toMillis(rampTime);
		return self();
	}

	/**
	 * Returns the ramp time when the PositionHold motion is stopped
	 * 
	 * @return the current predefined ramp time (in ms) during stop
	 */
	public long getRampTimeMs()
	{
		return _rampTimeMS;
	}

	/**
	 * Position Hold does not support motion path conditions as break
	 * conditions.
	 */
	@Override
	public PositionHold breakWhen(final ICondition condition)
	{
		// Only motion path conditions are rejected; every other condition goes on to the base
		// class.
		if (condition instanceof MotionPathCondition)
		{
			throw new UnsupportedOperationException("Setting motion path conditions on PositionHold movements is not supported.");
		}
		return super.breakWhen(condition);
	}

	/**
	 * Position Hold does not support motion path conditions as trigger
	 * conditions.
	 */
	@Override
	public PositionHold triggerWhen(final ICondition condition, final ITriggerAction action)
	{
		// Same rule as breakWhen: triggers on motion path conditions are rejected before the base
		// class sees them.
		if (condition instanceof MotionPathCondition)
		{
			throw new UnsupportedOperationException("Trigger on motion path conditions on PositionHold movements is not supported.");
		}
		return super.triggerWhen(condition, action);
	}

	@Override
	public String toString()
	{
		return "PositionHold";
	}
}
