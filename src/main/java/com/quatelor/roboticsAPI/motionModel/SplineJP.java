package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.commandModel.IRuntimeDataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The SplineJP-motion aggregates multiple motions in one. Adding a spline to a
 * motion container is the same as adding single motion segments.
 * 
 */
public final class SplineJP extends SplineMotionJP<SplineJP> implements IRuntimeDataProvider<SplineRuntimeData>
{

	@Override
	protected String getMotionName()
	{
		return "SplineJP";
	}

	/**
	 * A spline without segments is not allowed; always throws.
	 */
	public SplineJP()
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
	public SplineJP(final SplineMotionJP<?>... motions)
	{
		// A varargs call with no arguments gives an empty array, which is rejected here.
		if (motions.length == 0)
			throw new IllegalArgumentException("No motion segments. At least 1 motion segment must be passed.");
		// Triggers on segments are rejected only when two or more segments are passed.
		if (motions.length > 1)
		{
			// if we have 1 motion, appended events will work like for any other
			// AbstractMotion, only
			// manually added motions need to be checked
			for (SplineMotionJP<?> segment : motions)
			{
				if (segment.hasTrigger())
					throw new UnsupportedOperationException("Trigger-events on single spline segments are not supported.");
			}
		}
		// The list is a copy of the caller's array, so later changes to the array do not affect
		// it.
		_motions = new ArrayList<SplineMotionJP<?>>(Arrays.asList(motions));
	}

	private final List<SplineMotionJP<?>> _motions;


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
		// The loop leaves i on the last index, so the last segment is appended without the ";\n"
		// separator.
		for (; i < _motions.size() - 1; ++i)
			builder.append(_motions.get(i)).append(";\n");

		if (!_motions.isEmpty())
			builder.append(_motions.get(i));

		return builder.toString();
	}

	/** {@inheritDoc} */
	@Override
	public List<SplineMotion<?>> getMotions()
	{
		final List<SplineMotion<?>> motions = new ArrayList<SplineMotion<?>>();
		// The copy widens the element type and is returned unmodifiable, so callers cannot change
		// _motions.
		motions.addAll(_motions);
		return Collections.unmodifiableList(motions);
	}

	@Override
	public SplineRuntimeData createRuntimeData()
	{
		return new SplineRuntimeData(this);
	}

	@Override
	public SplineType getType()
	{
		return SplineType.SPLINE_JP;
	}

}
