/*
 * Gives every callback of the controller state listener a body that does nothing. A subclass can
 * then register for controller events and override just the few it handles, and every event it
 * does not override is dropped without effect.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.ControllerStateInfo;
import com.quatelor.roboticsAPI.controllerModel.DispatchedEventData;
import com.quatelor.roboticsAPI.controllerModel.StatePortData;
import com.quatelor.roboticsAPI.deviceModel.Device;

/**
 * Empty implementation of {@link ISunriseControllerStateListener}; subclasses override only the
 * events they need.
 */
public class SunriseControllerStateListenerAdapter implements ISunriseControllerStateListener {

    @Override
    public void controllerStateChanged(String controllerName, ControllerStateInfo info) {
    }

    @Override
    public void onShutdown(Controller controller) {
    }

    @Override
    public void onStatePortChangeReceived(Controller controller, StatePortData data) {
    }

    @Override
    public void onFieldBusDeviceConfigurationChangeReceived(String controllerName, DispatchedEventData eventData) {
    }

    @Override
    public void onFieldBusDeviceIdentificationRequestReceived(String controllerName, DispatchedEventData eventData) {
    }

    /**
     * Readiness and safety changes arrive per device, not per controller; both are ignored here.
     */
    @Override
    public void onIsReadyToMoveChanged(Device device, boolean isReadyToMove) {
    }

    /**
     * A lost connection is ignored here; a subclass that must react to it has to override this.
     */
    @Override
    public void onConnectionLost(Controller controller) {
    }

    @Override
    public void onSafetyStateChanged(Device device, SunriseSafetyState safetyState) {
    }
}
