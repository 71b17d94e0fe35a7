package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

/**
 * Thrown when an SPR could not be executed.
 */
public class SPRExecutionException extends RuntimeException {

    private static final long serialVersionUID = -6014181608929332294L;

    /**
     * Creates a new exception.
     * 
     * @param message a message
     * @param cause the cause
     */
    public SPRExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new exception.
     * 
     * @param message a message
     */
    public SPRExecutionException(String message) {
        super(message);
    }
}
