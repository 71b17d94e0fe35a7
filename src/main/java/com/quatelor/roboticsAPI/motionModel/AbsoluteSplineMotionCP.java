package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;

import java.util.Locale;

/**
 * A spline segment with a continuous Cartesian path to an absolute destination frame.
 * 
 * @param <T>
 *            concrete type
 */
public abstract class AbsoluteSplineMotionCP<T extends AbsoluteSplineMotionCP<T>> extends SplineMotionCP<T> implements
		IMotionWithDestinationFrame
{
	private final Frame _destination;

	/**
	 * @param destination
	 *            the target Cartesian position of the motion; must not be <code>null</code>.
	 */
	protected AbsoluteSplineMotionCP(final Frame destination)
	{
		// The destination is required; a null one is rejected at construction.
		if (destination == null)
		{
			throw new IllegalArgumentException("destination is null");
		}
		_destination = destination;
	}

	@Override
	public Frame getDestination()
	{
		return _destination;
	}

	@Override
	public String toString()
	{
		// Locale.ENGLISH keeps the text independent of the default locale. The destination is
		// printed through its own toString.
		return String.format(Locale.ENGLISH, "%s to '%s' %s", getMotionName(), _destination, formatParameterInfo());
	}
}
