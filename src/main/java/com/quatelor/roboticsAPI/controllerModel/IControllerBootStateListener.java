package com.quatelor.roboticsAPI.controllerModel;

/**
 * Notified when the boot state of a controller has changed.
 */
public interface IControllerBootStateListener {

    /**
     * Only the controller is passed; read the new boot state from it.
     */
    void controllerBootStateChanged(Controller controller);
}
