/*
 * Double parameter for relative joint velocity that rejects out-of-range values.
 */
package com.quatelor.roboticsAPI.params;

/**
 * Relative joint velocity in the range (0, 1].
 */
public final class VelocityRelParameter extends AbstractDoubleParameter {
	
	public VelocityRelParameter(final double relativeVelocity) {
		super(relativeVelocity);
		// The check runs after super(), which Java requires first; 0.0 and 1.5 throw, 1.0 passes.
		if (relativeVelocity <= 0 || relativeVelocity > 1) {
			throw new IllegalArgumentException("relative velocity must be: 0 < velocity <= 1");
		}
	}
}
