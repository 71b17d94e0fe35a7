package com.quatelor.roboticsAPI.controllerModel.sunrise.brakeTest;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Contains the result of a brake test. A {@link BrakeTestResult} is
 * for exactly one brake.
 */
public class BrakeTestResult
{
	private final int 	_joint;
	private int         _motorIndex;
	private int         _brakeIndex;
	/**
	 * Stored independently of the index fields; nothing ties it to brakeIndex.
	 */
	private int         _numOfTestedBrakes;

	private double      _friction;
	private double      _gravity;
	private double      _measuredBrakeHoldingTorque;
	private double      _motorHoldingTorque;
	private double      _motorMaximalTorque;

	/**
	 * The constructors accept any values; nothing here checks that min does not exceed max or that
	 * the measured torque lies between them.
	 */
	private double      _maxBrakeHoldingTorque;
	private double      _minBrakeHoldingTorque;
	private double      _testedTorque;

	private BrakeState  _state;

	/**
	 * creates an empty {@link BrakeTestResult}
	 */
	public BrakeTestResult()
	{
	    // All zeros with state UNTESTED; toString therefore reports brake B1 of joint 1.
	    _joint = 0;
		_motorIndex = 0;
		_brakeIndex = 0;
		_numOfTestedBrakes = 0;
        _friction = 0.0;
		_gravity = 0.0;
		_measuredBrakeHoldingTorque = 0.0;
		_motorHoldingTorque = 0.0;
		_motorMaximalTorque = 0.0;
		_maxBrakeHoldingTorque = 0.0;
		_minBrakeHoldingTorque = 0.0;
		_testedTorque = 0.0;
		_state = BrakeState.UNTESTED;
	}

	/**
	 * creates a {@link BrakeTestResult}
	 * 
	 * @param   frictionTorque
	 *          the friction inside the robot's drive train
	 * @param   gravity
	 *          the gravitational acceleration
	 * @param   measuredBrakeHoldingTorque
	 *          the holding torque of the tested brake when the brake test was ended
	 * @param   motorHoldingTorque
	 *          the used motor holding torque
	 * @param   motorMaximalTorque
	 *          the joint torque of the robot when a drive stopped moving
	 * @param   maxBrakeHoldingTorque
	 *          the maximal holding torque of the brake when the brake test was started
	 * @param   minBrakeHoldingTorque
	 *          the minimal holding torque of the brake when the brake test was started
	 * @param   testedTorque
	 *          the torque that is used for the brake test
	 * @param   state
	 *          the result of the brake test
	 */
	public BrakeTestResult( final int  joint,
		                    final int  motorIndex,
		                    final int  brakeIndex,
		                    final int  numOfTestedBrakes,
		                    final double frictionTorque,
		                    final double gravity,
		                    final double measuredBrakeHoldingTorque,
		                    final double motorHoldingTorque,
		                    final double motorMaximalTorque,
		                    final double maxBrakeHoldingTorque,
		                    final double minBrakeHoldingTorque,
		                    final double testedTorque,
		                    final BrakeState state)
	{
	    // Values are stored as given, without range or null checks; joint and brakeIndex are
	    // treated as zero-based, since toString adds 1 to both.
	    _joint = joint;
		_motorIndex = motorIndex;
		_brakeIndex = brakeIndex;
		_numOfTestedBrakes = numOfTestedBrakes;
		_friction = frictionTorque;
		_gravity = gravity;
		_measuredBrakeHoldingTorque = measuredBrakeHoldingTorque;
		_motorHoldingTorque = motorHoldingTorque;
		_motorMaximalTorque = motorMaximalTorque;
		_maxBrakeHoldingTorque = maxBrakeHoldingTorque;
		_minBrakeHoldingTorque = minBrakeHoldingTorque;
		_testedTorque = testedTorque;
		_state = state;
	}

    /**
     * get the joint ID
     * 
     * @return joint ID
     */
    public final int getJoint()
    {
        return _joint;
    }

	/**
	 * get the motor index
	 * 
	 * @return motor index
	 */
	public final int getMotorIndex()
	{
		return _motorIndex;
	}

	/**
	 * get the identifier of the tested brake
	 * 
	 * @return identifier of the tested brake
	 */
	public final int getBrakeIndex()
	{
		return _brakeIndex;
	}

	/**
	 * get the number of total tested brakes
	 * 
	 * @return the number of total tested brakes
	 */
	public final int getNumOfTestedBrakes()
	{
		return _numOfTestedBrakes;
	}

	/**
	 * get the friction inside the robot's drive train
	 * 
	 * @return  Nm friction inside the robot's drive train
	 */
	public final double getFriction()
	{
		return _friction;
	}

	/**
	 * get the gravitational acceleration
	 * 
	 * @return  gravitational acceleration
	 */
	public final double getGravity()
	{
		return _gravity;
	}

	/**
	 * get the current measured brake holding torque of a defect brake (used motor torque - friction inside the robot)
	 * 
	 * @return  the current measured brake holding torque in Nm
	 */
	public final double getMeasuredBrakeHoldingTorque()
	{
		return _measuredBrakeHoldingTorque;
	}

	/**
	 * get the current motor torque
	 * 
	 * @return  the current motor torque in Nm
	 */
	public final double getMotorHoldingTorque()
	{
		return _motorHoldingTorque;
	}

    /**
     * get the motor maximal torque
     * 
     * @return  the motor maximal torque during the whole test procedure
     */
    public final double getMotorMaximalTorque()
    {
        return _motorMaximalTorque;
    }

	/**
	 * get the maximal brake holding torque
	 * 
	 * @return  the maximal brake holding torque in Nm
	 */
	public final double getMaxBrakeHoldingTorque()
	{
		return _maxBrakeHoldingTorque; 
	}

	/**
	 * get the minimal brake holding torque
	 * 
	 * @return  the minimal brake holding torque in Nm
	 */
	public final double getMinBrakeHoldingTorque()
	{
		return _minBrakeHoldingTorque;
	}

	/**
	 * get the tested torque for the brakes
	 * 
	 * @return  the tested torque for the brakes
	 */
	public final double getTestedTorque()
	{
		return _testedTorque;
	}

	/**
	 * get the state 
	 * 
	 * @return wether the brakeHoldingTorque is considered to be: too small / normal / too big
	 */
	public final BrakeState getState()
	{
		return _state;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		final String newLine = "\n";
		final String tab = "\t";

		// Indices are shown one-based: brakeIndex 0 and joint 2 print as "B1 of jointID 3".
		builder.append("Result of brake test of brakeID B" + (_brakeIndex + 1) +
		               " of jointID " + (_joint + 1) + ": " + newLine);
		// Requires a non-null state, because toString dereferences it.
		builder.append(tab + "state: " + _state.toString() + newLine);

		// One decimal place with at least one integer digit, so 0.04 prints as "0.0". HALF_DOWN
		// sends exact ties toward zero: 12.25 prints "12.2" while 12.26 prints "12.3". The
		// separator follows the default locale, so it may be a comma.
		final DecimalFormat decimalFormat = new DecimalFormat("#0.0");
		decimalFormat.setRoundingMode(RoundingMode.HALF_DOWN);

		// Only the tested and measured torques are printed; the other values are available only
		// through their getters.
		builder.append(tab + "tested torque = " + decimalFormat.format(_testedTorque) + " in [Nm]" + newLine);
		builder.append(tab + "measured torque = " + decimalFormat.format(_measuredBrakeHoldingTorque) + " in [Nm]" + newLine);

		return builder.toString();
	}
}
