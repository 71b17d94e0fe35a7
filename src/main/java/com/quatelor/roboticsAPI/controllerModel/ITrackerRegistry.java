package com.quatelor.roboticsAPI.controllerModel;

/**
 * Interface for controller state tracker register.
 *
 */
public interface ITrackerRegistry {

    /**
     * Adds a controller state tracker. Tracker have to be added before initialization.
     *
     * @param controllerName
     *         The name of the controller.
     * @param tracker
     *         The controller state tracker which should be added.
     */
    void registerTracker(final String controllerName, final IControllerStateTracker tracker);

    /**
     * Removes a controller state tracker.
     *
     * @param controllerName
     *         The name of the controller.
     */
    void unregisterTracker(final String controllerName);
}
