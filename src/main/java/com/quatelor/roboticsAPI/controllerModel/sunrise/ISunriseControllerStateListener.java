package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.IControllerStateListener;
import com.quatelor.roboticsAPI.deviceModel.Device;

/**
 * Interface which defines event-methods called by the Sunrise controller
 * object.
 * 
 * @see Controller
 * 
 */
public interface ISunriseControllerStateListener extends
	IControllerStateListener {
    /**
     * Fired when the connection to the Sunrise Controller was lost.
     * 
     * @param controller
     *            the controller whose connection was lost
     */
    void onConnectionLost(Controller controller);

    /**
     * Gives the device and its new safety state.
     */
    public void onSafetyStateChanged(Device device, SunriseSafetyState safetyState);
}
