package com.quatelor.roboticsAPI.controllerModel;

/**
 * Why a controller is not in a plain ready state.
 */
public enum ControllerErrorReason {
    /**
     * NONE is the reason when the controller reports no error.
     */
    NONE,
    SUNRISE_CONNECTION_REFUSED,
    SUNRISE_COMMUNICATION_FORMAT_ERROR,
    UNEXPECTED_EXCEPTION_WHILE_INITIALIZING,
    SYSTEM_MODULES_FAILED,
    SYSTEM_STATE_QUERY_FAILED,
    SUNRISE_COMPOUNDS_FAILED,
    SUNRISE_STATE_QUERY_FAILED
}
