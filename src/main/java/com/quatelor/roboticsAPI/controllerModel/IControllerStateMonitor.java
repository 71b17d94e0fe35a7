package com.quatelor.roboticsAPI.controllerModel;

/**
 * Interface for the class monitoring the states of attached controllers.
 */
public interface IControllerStateMonitor {

    /**
     * Initializes the agent.
     */
    void initialize();

    /**
     * Called when the controller state tracker is initialized to synchronize the threads.
     */
    void initializationFinished();

    /**
     * Tells the controller state state monitor that the initialization of the controller state tracker has failed.
     *
     * @param ex
     *         The exception raised in the controller state tracker.
     */
    void initializationFailed(RuntimeException ex);

}
