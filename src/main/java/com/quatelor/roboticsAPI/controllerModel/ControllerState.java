package com.quatelor.roboticsAPI.controllerModel;

/**
 * The states a controller passes while it boots and runs.
 */
public enum ControllerState {
    /**
     * READY and READY_WITH_WARNING are separate constants, so a started-state check must test
     * both.
     */
    POWER_UP, BOOTING, READY, READY_WITH_WARNING, STARTUP_FAILED, SHUTDOWN
}
