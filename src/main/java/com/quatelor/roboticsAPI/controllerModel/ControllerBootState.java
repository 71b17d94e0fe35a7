package com.quatelor.roboticsAPI.controllerModel;

/**
 * The boot states of a controller.
 */
public enum ControllerBootState {
    /**
     * Ready and ReadyWithWarning are separate constants, so a readiness check must test both.
     */
    Unknown, Booting, Ready, ReadyWithWarning, StartupFailed, Shutdown
}
