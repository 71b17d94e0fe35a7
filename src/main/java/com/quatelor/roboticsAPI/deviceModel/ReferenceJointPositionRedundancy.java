package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.JointPositionParams;

import java.util.NoSuchElementException;

/**
 * This class provides an optional reference joint position for the redundancy
 * resolution of the robot arm.
 *
 *
 */
public class ReferenceJointPositionRedundancy extends AbstractRedundancyCollection<ReferenceJointPositionRedundancy> {

	/**
	 * Constructs a new uninitialized redundancy instance. This is used by inherited classes.
	 */
	protected ReferenceJointPositionRedundancy() {
	}

	protected ReferenceJointPositionRedundancy(IParameterSet params) {
		super(params);
	}

	/**
	 * Constructs a new redundancy instance with the given reference joint position. Takes ownership of the given
	 * array. A <code>null</code> or empty array leaves the reference joint position unset.
	 *
	 * @param referenceJointPosition
	 *            array of axes values
	 */
	public ReferenceJointPositionRedundancy(double[] referenceJointPosition) {
		// Null or empty input leaves the parameter unset, so hasReferenceJointPosition is false
		// and the getter throws.
		if (referenceJointPosition != null && referenceJointPosition.length != 0) {
			addParameter(new JointPositionParams(referenceJointPosition));
		}
	}

	/**
	 * Returns the reference joint position containing values for all axes.
	 *
	 * @return reference joint position.
     *
     * @exception IllegalStateException
     *              if reference joint position is not set
	 */
	public double[] getReferenceJointPosition() {
		try {
			// Returns a clone so callers cannot change the stored axis values.
			return getAllParameters().requiredParameter(JointPositionParams.class).getAxisValues().clone();
		} catch (NoSuchElementException ex) {
			throw new IllegalStateException("Reference joint position is not set", ex);
		}
	}

	/**
	 * Checks for reference joint position existence.
	 *
	 * @return {@code true} if reference joint position is set.
	 */
	public boolean hasReferenceJointPosition() {
		// Tests the result of getParameter against null, while the getter above relies on
		// requiredParameter throwing NoSuchElementException when the parameter is missing.
		if (getParameter(JointPositionParams.class) != null) {
			return true;
		}

		return false;
	}

	/**
	 * The reference joint position is optional, so this collection is always complete.
	 */
	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public ReferenceJointPositionRedundancy copy() {
		return new ReferenceJointPositionRedundancy(getAllParameters());
	}
}
