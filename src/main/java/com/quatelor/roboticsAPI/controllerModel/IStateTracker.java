package com.quatelor.roboticsAPI.controllerModel;

/**
 * State source keyed by controller name, for several controllers.
 */
public interface IStateTracker {

    /**
     * Adds listener for controller state changes.<br>
     * Caution: Adding a listener will cause an immediate callback with the current controller state.
     *
     * @param listener
     *         The listener which should be added.
     */
    void addControllerStateListener(final IControllerStateListener listener);

    /**
     * Removes a listener for controller state events.
     *
     * @param listener
     *         The listener which should be removed.
     */
    void removeControllerStateListener(final IControllerStateListener listener);

    /**
     * @param name
     *         The name of the controller.
     * @return Returns the currently held state of the controller.
     */
    ControllerState getState(String name);

    /**
     * @param name
     *         The name of the controller.
     * @return Returns the currently held stateInfo of the controller.
     */
    ControllerStateInfo getStateInfo(String name);

    /**
     * @param name
     *         The name of the controller.
     * @return returns More detailed information about the actual state of the controller.
     */
    String getErrorDetails(String name);

}
