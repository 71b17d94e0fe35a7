/*
 * Checked exception for position mastering failures; its four constructors just pass the message
 * and cause through to Exception, so subclasses can add detail such as an axis.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

public class PositionMasteringException extends Exception {

    private static final long serialVersionUID = -4850397776752763510L;

    public PositionMasteringException() {
    }

    public PositionMasteringException(final String msg) {
        super(msg);
    }

    public PositionMasteringException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public PositionMasteringException(final Throwable cause) {
        super(cause);
    }

}
