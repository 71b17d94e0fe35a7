package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

/**
 * The steps of a controller's initialization, so a context can follow or change how its
 * controllers start.
 */
public interface IControllerInitializeBehaviour {

    /**
     * Called when the controller is created.
     */
    void initialize(Controller controller);

    /**
     * Called at the start of {@link Controller#initialize()}, before the services are created.
     */
    void onInitialize(Controller controller);

    /**
     * Called when the controller and its devices are initialized.
     */
    void afterInitialize(Controller controller);

    /**
     * Called when the controller's initialization throws, with that runtime exception, so the
     * behaviour can report or record the failure.
     */
    void initializationError(Controller controller, RuntimeException ex);

    /**
     * Called for an event the controller received.
     */
    void onEvent(Controller controller, String event, Message eventMessage);
}
