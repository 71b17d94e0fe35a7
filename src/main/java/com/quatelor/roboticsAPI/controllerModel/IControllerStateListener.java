package com.quatelor.roboticsAPI.controllerModel;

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
}
