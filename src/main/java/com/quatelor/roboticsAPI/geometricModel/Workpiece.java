package com.quatelor.roboticsAPI.geometricModel;

import java.util.HashSet;
import java.util.Set;

/**
 * A Workpiece derived from a PhysicalObject. A Workpiece represents a anything attached to a frame which is not a tool.
 *
 * It allows setting/getting grip points.
 *
 */
public class Workpiece extends PhysicalObject
{
	/**
	 * In this HashSet a grip point is identified by the frame object itself, not by its name.
	 * Several grip points may share a name, and getGripPoint then returns whichever is found
	 * first.
	 */
	private final Set<ObjectFrame> _gripPoints = new HashSet<ObjectFrame>();

	/**
	 * Default Constructor
	 *
	 * @param name
	 *            name of the workpiece.
	 */
	public Workpiece(String name)
	{
		super(name);
	}

	/**
	 * Get the grip points identified by a name.
	 *
	 * @param name
	 * @return grip point identified by {@code name}, or {@code null} if there is none.
	 */
	public ObjectFrame getGripPoint(String name)
	{
		for (ObjectFrame f : _gripPoints)
		{
			// A null name throws NullPointerException.
			if (name.equals(f.getName()))
			{
				return f;
			}
		}

		return null;
	}

	/**
	 * Adds a new grip point.
	 *
	 * @param frame
	 *            to be used as grip point.
	 */
	public void addGripPoint(ObjectFrame frame)
	{
		if (frame == null)
			throw new IllegalArgumentException("frame is null");

		_gripPoints.add(frame);
	}

	/**
	 * Removes the given frame as grip point if it is a grip point.
	 *
	 * @param frame
	 *            possible grip point to remove
	 */
	@Override
	public void removeFrame(ObjectFrame frame)
	{
		super.removeFrame(frame);
		// Removing a frame also drops it as a grip point, so no stale frame can remain in the set.
		_gripPoints.remove(frame);
	}
}
