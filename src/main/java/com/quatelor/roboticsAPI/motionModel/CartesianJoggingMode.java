package com.quatelor.roboticsAPI.motionModel;

/**
 * The coordinate system in which Cartesian jogging velocities are given.
 */
public enum CartesianJoggingMode
{
	/** The velocities are given in the base frame. */
	BASE
}
