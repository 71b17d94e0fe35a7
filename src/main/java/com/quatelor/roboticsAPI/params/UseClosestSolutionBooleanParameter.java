/*
 * Boolean parameter whose value is true when constructed.
 */
package com.quatelor.roboticsAPI.params;

public class UseClosestSolutionBooleanParameter extends AbstractBooleanParameter {
	
	public UseClosestSolutionBooleanParameter() {
		super(true);
	}
}
