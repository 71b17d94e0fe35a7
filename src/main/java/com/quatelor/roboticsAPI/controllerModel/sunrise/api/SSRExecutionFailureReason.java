package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * Defines the types of failure reasons which can occur for an {@link SSR} request on the controller. The direct
 * assignment of an enum value with its corresponding number code (code) can be used outside this class too, and should
 * be preferred over addressing a specific enum value.
 */
public enum SSRExecutionFailureReason {

	/** The SSR is not known by the controller. */
	NOT_FOUND(1),

	/**
	 * A parameter is either in the wrong order, missing or has a wrong type. Use createSSR(...) to prevent these type
	 * mismatches.
	 */
	VERSION_MISMATCH(2),

	/** The request is known by the controller but could not be processed as expected. */
	PROCESSING_ERROR(3);

	/**
	 * Codes are matched by value, never by ordinal, so new constants may be declared in any order.
	 */
	private final int _errorCode;

	/** Creating reason with code. */
	private SSRExecutionFailureReason(int errorCode) {
		_errorCode = errorCode;
	}

	/** Accessing errorCode. */
	public int getCode() {
		return _errorCode;
	}

	/**
	 * Convert error code to an {@link SSRExecutionFailureReason}.
	 * 
	 * @param errorCode
	 *            Code of the failure reason.
	 * @return the failure reason belonging to the code.
	 */
	public static SSRExecutionFailureReason getFailureReasonFromErrorCode(int errorCode) {
		// An unknown code, for example 0 or 4, throws. This differs from SPRState.fromId, which
		// falls back to a default.
		for (SSRExecutionFailureReason state : SSRExecutionFailureReason.values()) {
			if (state._errorCode == errorCode) {
				return state;
			}
		}
		throw new IllegalArgumentException("SSRExecutionFailureState with code " + errorCode + " is not available.");
	}
}
