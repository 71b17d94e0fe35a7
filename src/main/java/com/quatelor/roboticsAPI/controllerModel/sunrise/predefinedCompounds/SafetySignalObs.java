/*
 * Declares the SafetySignalObs observer module for one robot. It adds two outports for Cartesian
 * velocity limits, one aggregated and one for hand guiding, and each is returned by its own
 * getter.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DeviceObserverModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

/**
 * Deviceobservermodule for the observer 'SafetySignalObs'
 */
public class SafetySignalObs extends DeviceObserverModule
{

	/**
	 * The observer name is fixed, so only the robot name and parent differ between instances.
	 */
	public static final String OBSERVERNAME = "SafetySignalObs";


	public static final String OUTPORTNAME_CARTESIANVELOCITYLIMIT_AGGREGATED = "CartesianVelocityLimit_Aggregated";

	public static final String OUTPORTNAME_CARTESIANVELOCITYLIMIT_HANDGUINDING = "CartesianVelocityLimit_HandGuiding";

	private OutPort _aggregatedCartesianVelocityLimit;


	private OutPort _handGuidingCartesianVelocityLimit;


	/**
	 * Passes the fixed OBSERVERNAME with the given robot name and parent, then adds both outports
	 * under the public constant names.
	 */
	public SafetySignalObs(final String robotName, final SPR parent)
	{
		super(OBSERVERNAME, robotName, parent);
		_aggregatedCartesianVelocityLimit = this.addOutPort(OUTPORTNAME_CARTESIANVELOCITYLIMIT_AGGREGATED);
		_handGuidingCartesianVelocityLimit = this.addOutPort(OUTPORTNAME_CARTESIANVELOCITYLIMIT_HANDGUINDING);
	}

	@SuppressWarnings("javadoc")
	public OutPort getAggregatedCartesianVelocityLimitOutPort()
	{
		return _aggregatedCartesianVelocityLimit;
	}

	@SuppressWarnings("javadoc")
	public OutPort getHandGuidingCartesianVelocityLimitOutPort()
	{
		return _handGuidingCartesianVelocityLimit;
	}


}
