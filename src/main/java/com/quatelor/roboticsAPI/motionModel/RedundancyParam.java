package com.quatelor.roboticsAPI.motionModel;

/**
 * Enumerates all possible redundancy parameters of the LBR.
 * 
 */
public enum RedundancyParam
{
	/**
	 * Listed first, so its ordinal is 0; the order of the constants fixes their ordinals.
	 */
	INVALID,

	/** The e1 axis value to choose the redundancy solution. */
	E1_REDUNDANCY,

	/** The alpha angle to choose the redundancy solution. */
	ALPHA_REDUNDANCY,

	REFERENCE,

	STATUSTURN;

	public int toInt()
	{
		return ordinal();
	}
}
