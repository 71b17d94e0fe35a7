package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISafetyState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseSafetyState;
import com.quatelor.roboticsAPI.requestModel.GetSafetySignalsRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class describes the capability of Movable Devices.
 */
public class MovableDevice extends Device implements IOperationModeProvider {

	private static final Logger LOG = LoggerFactory
			.getLogger(MovableDevice.class);
	
	protected MovableDevice(Controller controller, String name) {
		super(controller, name);
	}
	
    /**
     * Returns an object representing the current safety state of the given robot.
     * 
     * @return object representing the current safety state
     */
    public ISafetyState getSafetyState()
    {
        LOG.debug("Sending request for getting safety-state");
        GetSafetySignalsRequest aRequest = new GetSafetySignalsRequest(this);
        getController().getRequestService().performRequest(aRequest);
        return aRequest.getResult();
    }

    /**
     * Returns the current operation mode of the directly connected controller.
     */
    @Override
    public OperationMode getOperationMode()
    {
        // Each call sends a new safety request to the controller.
        return getSafetyState().getOperationMode();
    }

    /**
     * Specifies if the robot controller has determined that it is safe to execute a movement. This is the case
     * when no safety stop is active and either the operation mode is AUT or the enabling device is in its normal
     * state. The return value of this method provides only an indication of whether it is currently safe to execute
     * movements. It does not indicate whether movements will actually be executed or not.
     * 
     * @return <code>true</code> if the robot controller has determined that it is safe to execute a movement;
     *         <code>false</code> otherwise.
     */
    public boolean isReadyToMove()
    {
        // Reads the safety state once, so stop signal, mode and enabling device are judged from
        // one snapshot.
        return calculateReadyToMove(getSafetyState());
    }

    public boolean isMotionEnabled()
    {
        // Only NOSTOP enables motion; operation mode and enabling device are not checked here,
        // unlike isReadyToMove.
        if (getSafetyState().getSafetyStopSignal() == SunriseSafetyState.SafetyStopType.NOSTOP)
        {
            return true;
        }
        return false;
    }

    /**
     * Static version to check if robot is ready to move.
     * 
     * @param safetyState
     *            safety state to evaluate
     * @return true if ready
     */
    public static boolean calculateReadyToMove(final ISafetyState safetyState)
    {
        // Example: no stop in T1 with the enabling device in NORMAL is ready; the same state with
        // the enabling device anywhere else is not, unless the mode is AUT.
        boolean result = safetyState.getSafetyStopSignal() == SunriseSafetyState.SafetyStopType.NOSTOP
                && (safetyState.getOperationMode() == OperationMode.AUT
                    || safetyState.getEnablingDeviceState() == SunriseSafetyState.EnablingDeviceState.NORMAL);
        return result;
    }
}
