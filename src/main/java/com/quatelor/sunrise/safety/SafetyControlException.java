package com.quatelor.sunrise.safety;

/**
 * Thrown when the safety controller refuses or fails a request; carries its error code.
 */
public class SafetyControlException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int _safetyErrorCode;

    public SafetyControlException(final String message, final int safetyErrorCode) {
        // The code is appended to the message, e.g. "refused (safety error 5)"; getSafetyErrorCode
        // returns the code alone.
        super(message + " (safety error " + safetyErrorCode + ")");
        _safetyErrorCode = safetyErrorCode;
    }

    public int getSafetyErrorCode() {
        return _safetyErrorCode;
    }
}
