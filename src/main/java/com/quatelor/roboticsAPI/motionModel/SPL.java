package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;

/**
 * Spline motion in correction mode which is interpreted by the default robot
 * controller.
 * 
 * @see ControlModeFactory
 * 
 */
public final class SPL extends AbsoluteSplineMotionCP<SPL>
{
	@Override
	protected String getMotionName()
	{
		return "SPL";
	}

	/**
	 * See {@link AbsoluteSplineMotionCP#AbsoluteSplineMotionCP(Frame)}.
	 * 
	 * @param destination
	 *            the target cartesian position of the motion.
	 */
	public SPL(final Frame destination)
	{
		// The destination frame is passed on unchanged to the absolute spline base class.
		super(destination);
	}

	@Override
	public SplineType getType()
	{
		// The spline type tells the controller to interpret this segment as an SPL.
		return SplineType.SPL;
	}
}
