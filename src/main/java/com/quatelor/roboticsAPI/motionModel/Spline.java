package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.commandModel.IRuntimeDataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Spline-motion aggregates multiple motions in one. Adding a spline to a
 * motion container is the same as adding single motion segments.
 * 
 */
public final class Spline extends SplineMotionCP<Spline> implements IRuntimeDataProvider<SplineRuntimeData>
{
	@Override
	protected String getMotionName()
	{
		return "Spline";
	}

	/**
	 * A spline without segments is not allowed; always throws.
	 */
	public Spline()
	{
		// The final field must be assigned before the throw so the constructor compiles.
		_motions = null;
		throw new IllegalArgumentException("No motion segments. At least 1 motion segment must be passed.");
	}

	/**
	 * Constructs a spline with motion segments. Motion segments have the same lifecycle as the top
	 * level spline element, thus enabeling and disabling of explicit events (e.g. breakwhen (...)).
	 * 
	 * @param motions
	 *            multiple spline segments. At least 1 segment must be passed.
	 */
	public Spline(final SplineMotionCP<?>... motions)
	{
		// A varargs call with no arguments gives an empty array, which is rejected here.
		if (motions.length == 0)
			throw new IllegalArgumentException("No motion segments. At least 1 motion segment must be passed.");
		// A single segment keeps its triggers; with two or more segments, a trigger on any one of
		// them is rejected.
		if (motions.length > 1)
		{
			// if we have 1 motion, appended events will work like for any other
			// AbstractMotion, only
			// manually added motions need to be checked
			for (SplineMotionCP<?> segment : motions)
			{
				if (segment.hasTrigger())
					throw new UnsupportedOperationException("Trigger-events on single spline segments are not supported.");
			}
		}
		// The segments are copied into a new list, so later changes to the caller's array do not
		// affect this spline.
		_motions = new ArrayList<SplineMotionCP<?>>(Arrays.asList(motions));
	}

	private final List<SplineMotionCP<?>> _motions;

	/** {@inheritDoc} */
	@Override
	public List<SplineMotion<?>> getMotions()
	{
		final List<SplineMotion<?>> motions = new ArrayList<SplineMotion<?>>();
		// Copying widens the element type to SplineMotion and keeps the internal list out of
		// callers' reach.
		motions.addAll(_motions);
		return Collections.unmodifiableList(motions);
	}

	/**
	 * Returns the string description of each spline segment in one string.
	 * 
	 * @return string in short description form
	 */
	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();

		int i = 0;
		// The loop leaves i on the last index, so the last segment is appended without ";\n".
		for (; i < _motions.size() - 1; ++i)
			builder.append(_motions.get(i)).append(";\n");

		// The emptiness check guards the final append; the constructor already ensures at least
		// one segment.
		if (!_motions.isEmpty())
			builder.append(_motions.get(i));

		return builder.toString();
	}

	@Override
	public SplineRuntimeData createRuntimeData()
	{
		return new SplineRuntimeData(this);
	}

	@Override
	public SplineType getType()
	{
		return SplineType.SPLINE;
	}
}
