package com.quatelor.roboticsAPI.controllerModel;

/**
 * State source for a single controller.
 */
public interface IControllerStateTracker {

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
     * @return The currently held state of the controller.
     */
    ControllerState getState();

    /**
     * @return The currently held stateInfo of the controller.
     */
    ControllerStateInfo getStateInfo();

    /**
     * @return A description of the actual state information of the controller.
     */
    String getErrorDetails();

}
