package com.quatelor.roboticsAPI.controllerModel;

/**
 * The severity of a dispatched event.
 */
public enum DispatchedEventState {
    /**
     * Only these two severities exist; there is no informational level.
     */
    WARNING, ERROR
}
