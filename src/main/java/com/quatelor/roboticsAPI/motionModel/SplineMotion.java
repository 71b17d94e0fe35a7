package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;
import com.quatelor.roboticsAPI.params.JointJerkParams;
import com.quatelor.roboticsAPI.params.KeyValuePairsForJoints;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

/**
 * This abstract class represents a spline segment. A spline consists of several
 * segments. An instance of this class represents only one spline segment. Some
 * properties, which are only relevant for a whole spline (like the spline
 * blending parameters) are not contained in this class.
 * 
 * 
 */
public abstract class SplineMotion<T extends RobotMotion<T>> extends RobotMotion<T>
{
	public enum SplineType
	{
		/**
		 * The constant order fixes the ordinals; inserting new constants shifts the ordinals of
		 * those after them.
		 */
		LIN, CIRC, SPL, RELATIVE_LIN, RELATIVE_SPL, SPLINE,
		PTP,
		PTP_HOME,
		CARTESIAN_PTP,
		SPLINE_JP,
		RELATIVE_CIRC
	}

	public abstract SplineType getType();

	/**
	 * Returns a list with all motions that build up this spline motion.
	 * The default implementation return an empty list which might be wrong
	 * in case of non elementary motions.
	 * 
	 * @return a unmodifiable list with all Elementary Motions in it
	 */
	public List<SplineMotion<?>> getMotions()
	{
		// Elementary segments return an empty list; aggregating splines override this method.
		return Collections.emptyList();
	}

	/**
	 * Sets the axis-specific jerk in percent of the maximum relative value.
	 * 
	 * @param value
	 *            relative jerk to set (in percent)
	 */
	@SuppressWarnings("unchecked")
	public final T setJointJerkRel(final double value)
	{
		this.addParameter(new JointJerkParams(value, true));
		return (T) self();
	}

	/**
	 * Sets the axis-specific jerk in percent of the maximum relative value for
	 * each joint, inserted in joint-order.
	 * 
	 * @param values
	 *            relative jerk to set (in percent)
	 */
	@SuppressWarnings("unchecked")
	public final T setJointJerkRel(final double[] values)
	{
		this.addParameter(new JointJerkParams(values));
		return (T) self();
	}

	/**
	 * Sets a joint-specific jerk in percent of the maximum relative value at a
	 * defined axis.
	 * 
	 * @param axis
	 *            the axis the jerk should be assigned to.
	 * @param value
	 *            relative jerk to set (in percent)
	 */
	@SuppressWarnings("unchecked")
	public final T setJointJerkRel(final JointEnum axis, final double value)
	{
		// If a jerk parameter already exists, only the given axis is updated and the other axes
		// are kept.
		if (getParams().contains(RobotParameterSet.JERK_JOINT_PARAM))
		{
			getParams().requiredParameter(RobotParameterSet.JERK_JOINT_PARAM).setAxisValue(axis, value);
		}
		else
		{
			final KeyValuePairsForJoints tempPair = new KeyValuePairsForJoints(axis, value);
			this.addParameter(new JointJerkParams(tempPair));
		}
		return (T) self();
	}

	/**
	 * Returns true when getJointJerkRel()-getter should return a valid
	 * value. This method can be used for the protection to getJointJerkRel
	 * errors when no possibly jerk value was set.
	 * 
	 * @return Indicates whether the JointJerkParam of this object is set.
	 */
	public boolean hasJointJerkRel()
	{
		// Returns false when only per-axis jerk values were set without a default value.
		if (getParams().contains(RobotParameterSet.JERK_JOINT_PARAM))
			return getParams().requiredParameter(RobotParameterSet.JERK_JOINT_PARAM).isPossibleDefaultValueSet();
		return false;
	}

	/**
	 * Returns true when getJointJerkRel(JointEnum)-Getter should return a valid
	 * value. This method can be used for the protection to
	 * getJointJerkRel(JointEnum) errors when no possibly jerk value was set
	 * for this specific axis of the robot.
	 * 
	 * @param axis
	 *            the axis the jerk should be assigned to.
	 * @return Indicates whether the JointJerkParam of this object is set for the
	 *         given joint.
	 */
	public boolean hasJointJerkRel(final JointEnum axis)
	{
		if (getParams().contains(RobotParameterSet.JERK_JOINT_PARAM))
			return getParams().requiredParameter(RobotParameterSet.JERK_JOINT_PARAM).isAxisValueSet(axis);
		return false;
	}

	/**
	 * Gets the configured joint jerk of the robots axes in percentage of it's
	 * relative maximum values.
	 * 
	 * @return The joint jerk that was pre configured.
	 */
	public final double getJointJerkRel()
	{
		// Check hasJointJerkRel first; requiredParameter is called without a contains check.
		return getParams().requiredParameter(RobotParameterSet.JERK_JOINT_PARAM).getPossibleDefaultValue();
	}

	/**
	 * Gets the configured joint jerk of the specific axis in percentage of it's
	 * relative maximum values.
	 * 
	 * @param axis
	 *            the axis the jerk should be assigned to.
	 * @return The joint jerk of the given joint that was pre configured.
	 */
	public final double getJointJerkRel(final JointEnum axis)
	{
		return getParams().requiredParameter(RobotParameterSet.JERK_JOINT_PARAM).getAxisValue(axis);
	}

	/** {@inheritDoc} */
	@Override
	protected String formatParameterInfo()
	{
		// This repeats the RobotMotion version and adds jerk between acc and blendRel.
		final NumberFormat numberFormatter = MathUtils.getDefaultNumberFormat();

		final StringBuilder sb = new StringBuilder();

		if (hasJointVelocityRel())
		{
			sb.append("vel=").append(numberFormatter.format(getJointVelocityRel())).append(" ");
		}
		if (hasJointAccelerationRel())
		{
			sb.append("acc=").append(numberFormatter.format(getJointAccelerationRel())).append(" ");
		}
		if (hasJointJerkRel())
		{
			sb.append("jerk=").append(numberFormatter.format(getJointJerkRel())).append(" ");
		}
		if (hasBlendingRel())
		{
			sb.append("blendRel=").append(numberFormatter.format(getBlendingRel())).append(" ");
		}
		if (hasBlendingCart())
		{
			sb.append("blendCart=").append(numberFormatter.format(getBlendingCart())).append(" ");
		}
		if (hasBlendingOri())
		{
			sb.append("blendOri=").append(numberFormatter.format(getBlendingOri())).append(" ");
		}
		final String param = sb.toString();

		// Unlike RobotMotion, there is no space before "]", and the trailing space of the last
		// entry serves as that space.
		if (param.isEmpty())
			return "";
		else
			return "[ " + param + "]";
	}
}
