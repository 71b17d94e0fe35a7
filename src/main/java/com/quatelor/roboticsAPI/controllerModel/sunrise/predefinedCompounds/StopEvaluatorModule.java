package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;

/**
 * This module represents the stop evaluation.
 * It takes the IpoStopped signals, the StopMotionRequest and the ApplicationState as inputs
 * and provides the stop motion request and the trigger to close the brakes.
 *
 */
public class StopEvaluatorModule extends Module
{
	/**
	 * Public event name constant; it is not used within this class.
	 */
	public static final String MOTION_STOPPED_EVENT = "MotionStopped";

	private final InPort _ipoStoppedIn;

	private final InPort _ipoStoppedIntIn;

	private final InPort _stopMotionRequestIn;
	
	private final InPort _altSafetyStopRequestIn;

	private final InPort _appStateIn;

	private final InPort _axisQCmdIn;

	private final OutPort _stopMotionRequestOut;

	private final OutPort _closeBrakesOut;

	
	/**
	 * Constructor for the StopEvaluatorModule instance
	 *
	 * @param numDof
	 * 		total number of degrees of freedom to be controlled
	 * @param suppressStopRequestInTuning
	 * 		whether stop requests are suppressed in tuning
	 * @param numModules
	 * 		number of modules for the external ipoStopped input list
	 * @param numModulesInt
	 * 		number of modules for the internal ipoStopped list
	 */
	public StopEvaluatorModule(final int numDof, final boolean suppressStopRequestInTuning, final int numModules, final int numModulesInt)
	{
		super("StopEvaluator");

		_ipoStoppedIn = this.addInPort("ipoStopped");
		_ipoStoppedIntIn = this.addInPort("ipoStoppedInt");
		_stopMotionRequestIn = this.addInPort("stopMotionRequestIn");
		_altSafetyStopRequestIn = this.addInPort("altSafetyStopRequestIn");
		_appStateIn = this.addInPort("applicationState");
		_axisQCmdIn = this.addInPort("axisQCmd");
		_stopMotionRequestOut = this.addOutPort("stopMotionRequestOut");
		// The stop request output starts at 0 and the brake trigger starts at false, so neither is
		// asserted until the module itself sets them.
		_stopMotionRequestOut.setValue(0);
		_closeBrakesOut = this.addOutPort("closeBrakes");
		_closeBrakesOut.setValue(false);

		// These four values are passed as parameters for the module; they do not change the ports
		// created above.
		this.addParameter("NumDof", numDof);
		this.addParameter("SuppressStopRequestInTuning", suppressStopRequestInTuning);
		this.addParameter("NumModules", numModules);
		this.addParameter("NumModulesInt", numModulesInt);
	}

	public StopEvaluatorModule(final int numDof)
	{
		// Defaults: stop requests suppressed in tuning, one external ipoStopped module and no
		// internal ones.
		this(numDof, true, 1, 0);
	}

	@SuppressWarnings("javadoc")
	public InPort getIpoStoppedIn()
	{
		return _ipoStoppedIn;
	}

	/**
	 * Chooses between the internal ("ipoStoppedInt") and external ("ipoStopped") inports; passing
	 * false gives the same port as the overload without arguments.
	 */
	@SuppressWarnings("javadoc")
	public InPort getIpoStoppedIn(final boolean internal)
	{
		if (internal)
		{
			return _ipoStoppedIntIn;
		}
		else
		{
			return _ipoStoppedIn;
		}
	}

	@SuppressWarnings("javadoc")
	public InPort getStopMotionRequestIn()
	{
		return _stopMotionRequestIn;
	}

	@SuppressWarnings("javadoc")
	public InPort getAppStateIn()
	{
		return _appStateIn;
	}

	@SuppressWarnings("javadoc")
	public InPort getAxisQCmdIn()
	{
		return _axisQCmdIn;
	}

	@SuppressWarnings("javadoc")
	public InPort getAltSafetyStopRequestIn()
	{
		return _altSafetyStopRequestIn;
	}

	@SuppressWarnings("javadoc")
	public OutPort getStopMotionRequestOut()
	{
		return _stopMotionRequestOut;
	}

	@SuppressWarnings("javadoc")
	public OutPort getCloseBrakesOut()
	{
		return _closeBrakesOut;
	}

	public static StopEvaluatorModule getStopEvaluator(final SPRRuntime sprRuntime)
	{
		final SPR spr = sprRuntime.getSPR();
		// Looks up the module by class in the runtime's SPR; the result depends on getModule and
		// on whether a module of this class was added.
		return spr.getModule(StopEvaluatorModule.class);
	}
}
