package com.quatelor.motion;

/**
 * Thrown when a motion cannot be executed.
 */
public class MotionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, as it extends RuntimeException, so methods need not declare it.
     */
    public MotionException(String message) {
        super(message);
    }

    public MotionException(String message, Throwable cause) {
        super(message, cause);
    }
}
