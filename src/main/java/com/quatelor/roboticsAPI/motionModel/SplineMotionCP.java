package com.quatelor.roboticsAPI.motionModel;

/**
 * A spline segment with a continuous Cartesian path (LIN, CIRC, SPL, their relative forms and the {@link Spline}
 * aggregating them).
 * 
 * @param <T>
 *            concrete type
 */
public abstract class SplineMotionCP<T extends SplineMotionCP<T>> extends SplineMotion<T>
{
	/**
	 * @return the name of the motion used in its string description.
	 */
	protected abstract String getMotionName();
}
