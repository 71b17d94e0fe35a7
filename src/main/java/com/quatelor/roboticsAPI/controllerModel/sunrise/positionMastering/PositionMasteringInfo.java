package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

import java.util.Arrays;

/**
 * Object that holds the result attributes of position mastering
 * 
 */

public class PositionMasteringInfo
{

	/**
	 * Message template shared by the index checks; hasEncoderReferences repeats the same text
	 * inline.
	 */
	private static final String THE_GIVEN_JOINT_INDEX_S_IS_NOT_WITHIN_THE_ALLOWED_RANGE = "The given joint index %s is not within the allowed range.";
	/** Tool ID. */
	private String _toolId;

	/** Number of joints. */
	private int _jointCount;

	/** Flag per axis whether the controller is mastered. */
	private boolean[] _masteringStates;

	/** Flag per axis whether encoder references exists. */
	private boolean[] _hasEncoderReferences;

	/** Flag per axis whether the controller has a tool offsets. */
	private boolean[] _hasToolOffsets;

	/** Tool offset for each joint. */
	private double[] _toolOffsets;

	/**
	 * @param toolId
	 *            ID of the tool for which the information is requested
	 * @param jointCount
	 *            the number of joints
	 * @param masteringStates
	 *            Array containing as primitive boolean values the state whether an axis is mastered in case of true or not mastered in case of false.
	 * @param hasEncoderReferences
	 *            Flag per axis whether encoder references exists.
	 * @param hasToolOffsets
	 *            Array containing as primitive boolean values whether the tool offset for a joint is valid or not.
	 * @param toolOffsets
	 *            Array containing the valid tool offsets for the tool ID for each joint.
	 * @throws IllegalArgumentException
	 *             in case of invalid arguments. </br> - if the tool ID is null. </br> - if the length of the master state array is not consistent with the joint count
	 *             </br> - if the length of the encoder reference, tool state or tool offset arrays is not consistent with the joint count
	 */
	public PositionMasteringInfo(final String toolId, final int jointCount, final boolean[] masteringStates, final boolean[] hasEncoderReferences,
			final boolean[] hasToolOffsets, final double[] toolOffsets)
	{
		// Only the tool ID is checked for null; a null array fails with a NullPointerException on
		// its length check below.
		if (toolId == null)
		{
			throw new IllegalArgumentException("Tool ID may not be null.");
		}
		// All four arrays must match jointCount, so every index that passes the range check is
		// valid in each array.
		if (jointCount != masteringStates.length)
		{
			throw new IllegalArgumentException("The length of the master state array (" + masteringStates.length
												+ ") is inconsistent with the joint count (" + jointCount + ").");
		}

		if (jointCount != hasEncoderReferences.length)
		{
			throw new IllegalArgumentException("The length of the encoder references array is inconsistent with the joint count.");
		}

		if (jointCount != hasToolOffsets.length)
		{
			throw new IllegalArgumentException("The length of the hasToolOffsets array is inconsistent with the joint count.");
		}

		if (jointCount != toolOffsets.length)
		{
			throw new IllegalArgumentException("The length of the toolOffsets array is inconsistent with the joint count.");
		}

		this._toolId = toolId;
		this._jointCount = jointCount;
		// The arrays are stored without copying, so later changes by the caller show through this
		// object.
		this._masteringStates = masteringStates;
		this._hasEncoderReferences = hasEncoderReferences;
		this._hasToolOffsets = hasToolOffsets;
		this._toolOffsets = toolOffsets;
	}

	/**
	 * @return the number of considered joints
	 */
	public int getJointCount()
	{
		return this._jointCount;
	}

	/**
	 * Query the controller mastering state
	 * 
	 * @param jointIndex
	 *            zero-based index of the joint
	 * @return true if the mastered flag is present for the respective joint index
	 * @throws IllegalArgumentException
	 *             in case of invalid arguments. </br> - if the joint index is not between 0 and the joint count.
	 */
	public boolean isJointMastered(final int jointIndex)
	{
		// Valid indices run from 0 to jointCount - 1; with jointCount 7, index 7 throws.
		if ((jointIndex < 0) || (jointIndex >= this._jointCount))
		{
			throw new IllegalArgumentException(String.format(THE_GIVEN_JOINT_INDEX_S_IS_NOT_WITHIN_THE_ALLOWED_RANGE, jointIndex));
		}

		return this._masteringStates[jointIndex];
	}

	/**
	 * @param jointIndex
	 *            zero-based index of the joint
	 * @return true if encoder references exists for the respective joint index
	 * @throws IllegalArgumentException
	 *             in case of invalid arguments. </br> - if the joint index is not between 0 and the joint count.
	 */
	public boolean hasEncoderReferences(final int jointIndex)
	{
		if ((jointIndex < 0) || (jointIndex >= this._jointCount))
		{
			throw new IllegalArgumentException(String.format("The given joint index %s is not within the allowed range.", jointIndex));
		}

		return this._hasEncoderReferences[jointIndex];
	}

	/**
	 * @param jointIndex
	 *            zero-based index of the joint
	 * @return true if the controller has an offset for the respective joint index
	 * @throws IllegalArgumentException
	 *             in case of invalid arguments. </br> - if the joint index is not between 0 and the joint count.
	 */
	public boolean hasToolOffset(final int jointIndex)
	{
		if ((jointIndex < 0) || (jointIndex >= this._jointCount))
		{
			throw new IllegalArgumentException(String.format(THE_GIVEN_JOINT_INDEX_S_IS_NOT_WITHIN_THE_ALLOWED_RANGE, jointIndex));
		}

		return this._hasToolOffsets[jointIndex];
	}

	/**
	 * @return the array containing the master states for each axis
	 */
	public boolean[] getMasteringStates()
	{
		// Returns the internal array, so writes by the caller change this object's state.
		return this._masteringStates;
	}

	/**
	 * @return the array containing whether the controller as an encoder reference for each axis
	 */
	public boolean[] getHasEncoderReferences()
	{
		return this._hasEncoderReferences;
	}

	/**
	 * @return the array containing whether the controller as a tool offset for each axis
	 */
	public boolean[] getHasToolOffsets()
	{
		return this._hasToolOffsets;
	}

	/**
	 * Get the tool offset for a given joint index.
	 * 
	 * @param jointIndex
	 *            The index of the joint for which the information is requested .
	 * @return the offset corresponding to the requested joint index.
	 * @throws IllegalArgumentException
	 *             in case of invalid arguments. </br> - if the joint index is not between 0 and the joint count.
	 */
	public double getToolOffset(final int jointIndex)
	{
		if ((jointIndex < 0) || (jointIndex >= this._jointCount))
		{
			throw new IllegalArgumentException(String.format(THE_GIVEN_JOINT_INDEX_S_IS_NOT_WITHIN_THE_ALLOWED_RANGE, jointIndex));
		}

		return this._toolOffsets[jointIndex];
	}

	/**
	 * @return the array containing the tool offset for each axis
	 */
	public double[] getToolOffsets()
	{
		return this._toolOffsets;
	}

	/**
	 * @return the tool ID
	 */
	public String getToolId()
	{
		return this._toolId;
	}

	/**
	 * @return true if controller has tool calibration information
	 */
	public boolean isWithTool()
	{
		// Only the exact ID "NO_TOOL" counts as having no tool; the comparison is case-sensitive.
		return (!this._toolId.equals("NO_TOOL"));
	}

	/**
	 * True when every joint is mastered, and also true for zero joints, where the array is empty.
	 */
	public boolean areAllJointsMastered()
	{
		for (final boolean masteringState : this._masteringStates)
		{
			if (!masteringState)
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public String toString()
	{
		return "PositionMasteringInfo " + "[_toolId=" + this._toolId + ", _jointCount=" + this._jointCount + ", _masteringStates="
				+ Arrays.toString(this._masteringStates) + ", _hasEncoderReferences=" + Arrays.toString(this._hasEncoderReferences) + ", _hasToolOffsets="
				+ Arrays.toString(this._hasToolOffsets) + ", _toolOffsets=" + Arrays.toString(this._toolOffsets) + "]";
	}

}
