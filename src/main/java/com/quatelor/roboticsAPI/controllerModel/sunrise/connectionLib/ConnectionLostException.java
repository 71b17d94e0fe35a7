package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Exception when a connection to a nameserver or a connection is lost.
 */
public class ConnectionLostException extends RuntimeException {

    /**
     * Keep unchanged so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = -5465620440185811692L;

    /**
     * Creates an exception for the case the connection with another party is lost.
     * 
     * @param cause The cause for the exception
     */
    public ConnectionLostException(Throwable cause)
    {
        super("Lost connection to other party.", cause);
    }
}
