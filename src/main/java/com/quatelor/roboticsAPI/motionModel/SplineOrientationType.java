package com.quatelor.roboticsAPI.motionModel;

/**
 * Controls the orientation of the tool along a spline motion.
 */
public enum SplineOrientationType
{
	/** The orientation is not controlled. */
	Ignore,
	/** The orientation stays constant. */
	Constant,
	/** The orientation changes continuously from start to destination. */
	Variable,
	/** The orientation is interpolated in joint space. */
	OriJoint
}
