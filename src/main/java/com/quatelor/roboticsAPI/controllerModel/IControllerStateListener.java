package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.roboticsAPI.deviceModel.Device;

/**
 * Callback for state changes of a named controller.
 */
public interface IControllerStateListener {

    /**
     * Event method called on changes of the controller state
     *
     * @param controllerName
     *         The name of the controller.
     * @param info
     *         The current state informations.
     */
    void controllerStateChanged(final String controllerName, final ControllerStateInfo info);

    /**
     * Called when the controller is shutting down.
     */
    void onShutdown(Controller controller);

    /**
     * Called when the controller reports a changed state port.
     */
    void onStatePortChangeReceived(Controller controller, StatePortData data);

    void onFieldBusDeviceConfigurationChangeReceived(String controllerName, DispatchedEventData eventData);

    void onFieldBusDeviceIdentificationRequestReceived(String controllerName, DispatchedEventData eventData);

    /**
     * Called when a device of the controller becomes ready or unready to move.
     */
    void onIsReadyToMoveChanged(Device device, boolean isReadyToMove);
}
