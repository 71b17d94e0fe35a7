/*
 * An unchecked connection failure that also carries a controller error reason and a flag telling
 * whether the controller state should change. A message alone gives NONE and false. Giving a
 * reason sets the flag to true. The wrapping constructor copies both values from a cause that is
 * itself a SunriseConnectionException, so they survive being rewrapped.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.ControllerErrorReason;

/**
 * Exception thrown if the connection between the Java application running on the controller and the real-time controller
 * could not be established (anymore).
 */
public class SunriseConnectionException extends IllegalStateException {

    /** For serialization */
    private static final long serialVersionUID = -195431601113702484L;

    private final ControllerErrorReason _bootErrorReason;
    private final boolean _changeControllerState;

    SunriseConnectionException(String message) {
        super(message);
        _bootErrorReason = ControllerErrorReason.NONE;
        _changeControllerState = false;
    }

    SunriseConnectionException(String message, ControllerErrorReason bootErrorReason) {
        super(message);
        _bootErrorReason = bootErrorReason;
        _changeControllerState = true;
    }

    SunriseConnectionException(String message, Throwable cause) {
        super(message, cause);
        // Only the direct cause is inspected; a SunriseConnectionException nested deeper in the
        // cause chain falls back to NONE and false.
        if (cause instanceof SunriseConnectionException) {
            _bootErrorReason = ((SunriseConnectionException) cause)._bootErrorReason;
            _changeControllerState = ((SunriseConnectionException) cause)._changeControllerState;
        }
        else {
            _bootErrorReason = ControllerErrorReason.NONE;
            _changeControllerState = false;
        }
    }

    public final ControllerErrorReason getBootErrorReason() {
        return _bootErrorReason;
    }

    public final boolean isChangeControllerState() {
        return _changeControllerState;
    }
}
