package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

/**
 * Determines how an execution is resumed.
 */
public enum ResumeMode {

	/**
	 * The constants are declared in this order, so ordinal() follows it.
	 */
	ON_PATH,

	NO_MOTION,

	FROM_POINT
};
