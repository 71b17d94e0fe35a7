/*
 * Static wiring helpers that link stop-related ports of an SPR to an application state module and
 * to the SPR's active device. The stop evaluator variants share one routine that connects
 * commanded axis positions, stop and brake outputs, the global safety stop request and the
 * application state. They differ only in which ipo-stopped input receives the ipo-stopped signal.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;

public final class StopMotionMappingHelper
{

	/**
	 * Private so the class holds only static helpers and is never instantiated.
	 */
	private StopMotionMappingHelper()
	{

	}

	/**
	 * Assigns the StopMotionRequest to the active device with ActiveDevice#getStopRequest().
	 */
	public static void assignStopMotionRequestToActiveDevice(SPR spr, ApplicationStateModule applicationStateModule)
	{
		// Goes through getActiveDevice, so an SPR without an active device fails with
		// IllegalStateException instead of a later null access.
		spr.addInterSprAssignment(getActiveDevice(spr).getStopRequest(), applicationStateModule.getStopMotionRequestOut());
	}

	/**
	 * The assignment is registered on the SPR that owns the given in port, found through its
	 * component.
	 */
	public static void assignStopMotionRequestTo(InPort inPort, ApplicationStateModule applicationStateModule)
	{
		final SPR spr = inPort.getSPRComponent().getSPR();

		spr.addInterSprAssignment(inPort, applicationStateModule.getStopMotionRequestOut());
	}

	private static void assignApplicationStateTo(InPort inPort, ApplicationStateModule appStateModule)
	{
		final SPR spr = inPort.getSPRComponent().getSPR();

		spr.addInterSprAssignment(inPort, appStateModule.getApplicationStateOut());
	}

	/**
	 * Uses the default ipo-stopped input of the evaluator.
	 */
	public static void addStopEvaluatorAssignments(StopEvaluatorModule stopEvaluatorModule, SPR spr, OutPort axisQCmd, OutPort ipoStopped,
			int jointCount, ApplicationStateModule applicationStateModule)
	{
		stopEvaluatorAssignments(stopEvaluatorModule, spr, axisQCmd, jointCount, applicationStateModule);

		spr.addAssignment(stopEvaluatorModule.getIpoStoppedIn(), ipoStopped);
	}

	/**
	 * Same as addStopEvaluatorAssignments, except the boolean selects which ipo-stopped input
	 * overload receives the signal.
	 */
	public static void addStopEvaluatorAssignmentsForSimulinkCompounds(StopEvaluatorModule stopEvaluatorModule, SPR spr, OutPort axisQCmd,
			OutPort ipoStopped, int jointCount, boolean ipoStoppedIn, ApplicationStateModule applicationStateModule)
	{
		stopEvaluatorAssignments(stopEvaluatorModule, spr, axisQCmd, jointCount, applicationStateModule);

		spr.addAssignment(stopEvaluatorModule.getIpoStoppedIn(ipoStoppedIn), ipoStopped);
	}

	private static void stopEvaluatorAssignments(StopEvaluatorModule stopEvaluatorModule, SPR spr, OutPort axisQCmd, int jointCount,
			ApplicationStateModule applicationStateModule)
	{
		spr.addAssignment(stopEvaluatorModule.getAxisQCmdIn(), axisQCmd);
		// The evaluator's outputs drive the active device: its stop motion request becomes the
		// device's stop request and its close-brakes signal ends the device's maintaining.
		spr.addAssignment(spr.getActiveDevice().getStopRequest(), stopEvaluatorModule.getStopMotionRequestOut());
		spr.addAssignment(spr.getActiveDevice().getFinishMaintainingInport(), stopEvaluatorModule.getCloseBrakesOut());
		spr.addAssignment(stopEvaluatorModule.getAltSafetyStopRequestIn(), spr.getGlobalDataServiceModule().getSafetyStopRequest());

		// Stop request and application state come from the application state module through
		// inter-SPR assignments, not local ones.
		assignStopMotionRequestTo(stopEvaluatorModule.getStopMotionRequestIn(), applicationStateModule);
		assignApplicationStateTo(stopEvaluatorModule.getAppStateIn(), applicationStateModule);

		// The commanded positions are also returned, into an array sized by jointCount, e.g. seven
		// entries for a seven-joint robot.
		spr.registerForReturnValues(axisQCmd, new double[jointCount]);
	}

	private static ActiveDevice getActiveDevice(SPR spr)
	{
		final ActiveDevice activeDevice = spr.getActiveDevice();
		if (activeDevice == null)
		{
			throw new IllegalStateException("SPR " + spr.toString() + " does not have an active device!");
		}
		return activeDevice;
	}
}
