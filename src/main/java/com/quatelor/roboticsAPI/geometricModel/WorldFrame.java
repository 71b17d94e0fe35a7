package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;

/**
 * Root Object Frame represents the offset from the real WORLD coordinate system to the global
 * Coordinate system of this application.
 */
final class WorldFrame extends ObjectFrame
{
	/**
	 * The name stays empty because setName below ignores every value; path strings built from this
	 * frame contain an empty name.
	 */
	private String _name = "";
	private Transformation _offsetFromParent = Transformation.IDENTITY;

	protected WorldFrame(SceneGraphObject object)
	{
		// The null parent makes this frame a tree root, so path walks and common-root searches end
		// here.
		super(World.WORLD_FRAME_ID, "World", object, null);
	}

	@Override
	protected void setTransformationFromParent(ITransformation trans)
	{
		// The offset is fixed at identity because it cannot be set, so getTransformationFromParent
		// always returns identity.
		throw new UnsupportedOperationException("setTransformation is not available for " + this);
	}

	/**
	 * Returns an offset from the real WORLD coordinate system to the global System.
	 */
	@Override
	public Transformation getTransformationFromParent()
	{
		return _offsetFromParent;
	}

	@Override
	public String toString()
	{
		return "WorldFrame";
	}

	/**
	 * Returns the name of the world frame, which is always empty.
	 *
	 * @return name of the frame, empty string
	 */
	@Override
	public String getName()
	{
		return _name;
	}

	/**
	 * Cannot set the name of worldFrame, it is empty.
	 */
	@Override
	protected void setName(String name)
	{
	}

	/**
	 * Always returns 0.0
	 *
	 * @return in radians the value of the x rotation.
	 */
	@Override
	public double getAlphaRad()
	{
		return 0;
	}

	/**
	 * Always returns 0.0
	 *
	 * @return in radians the value of the y rotation.
	 */
	@Override
	public double getBetaRad()
	{
		return 0;
	}

	/**
	 * Always returns 0.0
	 *
	 * @return in radians the value of the z rotation.
	 */
	@Override
	public double getGammaRad()
	{
		return 0;
	}

	/**
	 * Always returns 0.0
	 *
	 * @return the x value of this frame's position.
	 */
	@Override
	public double getX()
	{
		return 0;
	}

	/**
	 * Always returns 0.0
	 *
	 * @return the y value of this frame's position.
	 */
	@Override
	public double getY()
	{
		return 0;
	}

	/**
	 * Always returns 0.0
	 *
	 * @return the z value of this frame's position.
	 */
	@Override
	public double getZ()
	{
		return 0;
	}

}
