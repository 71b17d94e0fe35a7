package com.quatelor.roboticsAPI.motionModel;

/**
 * Flags marking the values that a spline profile carries; each is one bit of the profile's validity mask.
 */
public enum SplineProfileOptions
{
	/**
	 * The declaration order fixes each bit, so reordering or inserting constants changes every
	 * later mask value.
	 */
	SPL_PROFILE_CART_VEL,
	SPL_PROFILE_CART_ACC,
	SPL_PROFILE_CART_JERK,
	SPL_PROFILE_ORI_VEL,
	SPL_PROFILE_ORI_ACC,
	SPL_PROFILE_ORI_JERK,
	SPL_PROFILE_ROB_VEL,
	SPL_PROFILE_ROB_ACC,
	SPL_PROFILE_ROB_JERK,
	SPL_PROFILE_ORI_TYPE,
	SPL_PROFILE_ORI_REF_SYSTEM_BASE;

	/**
	 * @return the bit of this option, the n-th constant giving 2^n.
	 */
	public int toInt()
	{
		// For example, SPL_PROFILE_ORI_VEL (ordinal 3) gives 8.
		return 1 << ordinal();
	}
}
