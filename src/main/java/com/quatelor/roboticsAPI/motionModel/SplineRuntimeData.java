package com.quatelor.roboticsAPI.motionModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runtime data of a spline: tells which of its segments is executed and informs listeners when this changes.
 */
public class SplineRuntimeData implements IMultiSegmentMotionData
{
	private final List<SplineMotion<?>> _segments;
	/**
	 * Copy-on-write lets listeners be added or removed while onCurrentSegmentChanged iterates;
	 * each loop sees a snapshot.
	 */
	private final List<IMultiSegmentListener> _listeners = new CopyOnWriteArrayList<IMultiSegmentListener>();
	/**
	 * Volatile so readers on other threads see the latest segment; null until the first change is
	 * reported.
	 */
	private volatile Motion<?> _currentSegment;

	/**
	 * @param spline
	 *            the spline whose segments are executed
	 */
	public SplineRuntimeData(final SplineMotion<?> spline)
	{
		_segments = spline.getMotions();
	}

	/**
	 * Called when the controller reports that the spline switched to another segment.
	 * 
	 * @param segmentIndex
	 *            index of the new segment in the spline, starting with 0
	 */
	public void onCurrentSegmentChanged(final int segmentIndex)
	{
		// An index outside the segment list throws IndexOutOfBoundsException before any listener
		// is called.
		_currentSegment = _segments.get(segmentIndex);
		for (IMultiSegmentListener listener : _listeners)
		{
			listener.currentSegmentChanged(_currentSegment);
		}
	}

	@Override
	public Motion<?> getCurrentSegment()
	{
		return _currentSegment;
	}

	@Override
	public void addListener(final IMultiSegmentListener listener)
	{
		_listeners.add(listener);
	}

	@Override
	public void removeListener(final IMultiSegmentListener listener)
	{
		_listeners.remove(listener);
	}
}
