/*
 * Checked exception that carries an integer safety error code; no message or cause is set, so the
 * code is its only detail.
 */
package com.quatelor.roboticsAPI.safetyModel;

public class SafetyActivationException extends Exception {
	private static final long serialVersionUID = -864468144838792251L;
	private final int _safetyErrorCode;
	
	public SafetyActivationException(final int errorCode) {
		super();
		_safetyErrorCode = errorCode;
	}
	
	public int getSafetyErrorCode() {
		return _safetyErrorCode;
	}
}
