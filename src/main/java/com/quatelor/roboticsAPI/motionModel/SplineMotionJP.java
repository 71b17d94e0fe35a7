package com.quatelor.roboticsAPI.motionModel;

/**
 * A spline segment interpolated in joint space (PTP, PTPHome, CartesianPTP and the {@link SplineJP} aggregating
 * them).
 * 
 * @param <T>
 *            concrete type
 */
public abstract class SplineMotionJP<T extends SplineMotionJP<T>> extends SplineMotion<T> implements IJointMotion
{
	/**
	 * @return the name of the motion used in its string description.
	 */
	protected abstract String getMotionName();
}
