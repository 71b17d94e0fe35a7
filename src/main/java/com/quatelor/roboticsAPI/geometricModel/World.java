package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.math.Vector;

/**
 * Object representing global world Coordinate System
 */
public final class World extends SpatialObject
{
	public static final String WORLD_FRAME_ID = "_b1e2a01e-cae8-41ad-8a8a-04384a468694";
	/**
	 * The single World instance is created when the class loads; the private constructor allows no
	 * other.
	 */
	public static final World Current = new World();

	/**
	 * The vector has a positive z component of 9.81 along the world z axis.
	 */
	private Vector _gravitation = Vector.of(0.0, 0.0, 9.81);

	private World()
	{
		WorldFrame worldFrame = new WorldFrame(this);
		// The root frame is set before the name so that the world object owns its frame from the
		// start.
		setRootFrame(worldFrame);
		this.setName("World");
	}

	/**
	 * Returns the gravitation vector
	 */
	public Vector getGravitation()
	{
		return _gravitation;
	}

	@Override
	public String toString()
	{
		return "WORLD";
	}

	/**
	 * Sets the gravitation vector
	 *
	 * @param gravitation
	 *            is the gravitions vector.
	 */
	public void setGravitation(Vector gravitation)
	{
		if (gravitation == null)
		{
			// A null vector is rejected, so getGravitation never returns null.
			throw new NullPointerException("gravitation");
		}

		_gravitation = gravitation;
	}

	/**
	 * Sets the gravitation vector from its components.
	 *
	 * @param x
	 *            is the x component.
	 * @param y
	 *            is the y component.
	 * @param z
	 *            is the z component.
	 */
	public void setGravitation(double x, double y, double z)
	{
		setGravitation(Vector.of(x, y, z));
	}

	/**
	 * Changing a parent of World object is not allowed!
	 *
	 * @param frame
	 *            is the new parent frame
	 */
	@Override
	protected void changeParent(ObjectFrame frame)
	{
		// The world is always a tree root; attaching it to another frame would create a parent
		// above it.
		throw new IllegalArgumentException("Parent of WORLD cannot be changed!");
	}
}
