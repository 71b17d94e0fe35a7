package com.quatelor.roboticsAPI.motionModel;

/**
 * Spline motion in correction mode which is interpreted by the default robot
 * controller.
 * 
 * @see ControlModeFactory
 * 
 */
public final class RelativeSPL extends RelativeSplineMotionCP<RelativeSPL>
{
	@Override
	protected String getMotionName()
	{
		// Used by shortToString, e.g. "Relative SPL (offset)".
		return "Relative SPL";
	}

	/**
	 * Constructs a relative SPL motion with no further parameters.
	 * Parameters must be set separately.
	 */
	public RelativeSPL()
	{
	}

	@Override
	public SplineType getType()
	{
		// Offsets default to zero here because the no-argument constructor sets none.
		return SplineType.RELATIVE_SPL;
	}
}
