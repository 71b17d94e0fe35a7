package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;
import com.quatelor.roboticsAPI.params.BlendingCartParameter;
import com.quatelor.roboticsAPI.params.BlendingOriParameter;
import com.quatelor.roboticsAPI.params.BlendingRelParameter;
import com.quatelor.roboticsAPI.params.JointAccelerationParams;
import com.quatelor.roboticsAPI.params.JointVelocityParams;
import com.quatelor.roboticsAPI.params.KeyValuePairsForJoints;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.text.NumberFormat;

/** 
 * This class extends AbstractMotion to add some more parameters appropriate for
 * motion classes which use a robot device.
 * 
 * 
 * 
 */
public abstract class RobotMotion<T extends AbstractSunriseMotion<T>> extends AbstractSunriseMotion<T>
{
	protected RobotMotion()
	{
	}

	/**
	 * Sets the axis-specific acceleration in percent of the maximum relative
	 * value.
	 * 
	 * @param acceleration
	 *            relative acceleration to set (in percent)
	 */
	@SuppressWarnings("unchecked")
	public final T setJointAccelerationRel(final double acceleration)
	{
		this.addParameter(new JointAccelerationParams(acceleration, true));
		return (T) self();
	}

	/**
	 * Sets the joint-specific acceleration in percent of the maximum relative
	 * value for each joint, inserted in joint-order.
	 * 
	 * @param acceleration
	 *            relative acceleration to set (in percent)
	 */
	@SuppressWarnings("unchecked")
	public final T setJointAccelerationRel(final double[] acceleration)
	{
		this.addParameter(new JointAccelerationParams(acceleration));
		return (T) self();
	}

	/**
	 * Sets a joint-specific acceleration in percent of the maximum relative
	 * value at a defined axis.
	 * 
	 * @param axis
	 *            the axis the acceleration should be assigned to.
	 * @param acceleration
	 *            relative acceleration to set (in percent)
	 */
	@SuppressWarnings("unchecked")
	public final T setJointAccelerationRel(final JointEnum axis, final double acceleration)
	{
		// If a joint acceleration parameter already exists, only this axis is changed and the
		// values of the other axes are kept.
		if (getParams().contains(RobotParameterSet.ACCELERATION_JOINT_PARAM))
		{
			getParams().requiredParameter(RobotParameterSet.ACCELERATION_JOINT_PARAM).setAxisValue(axis, acceleration);
		}
		else
		{
			// Otherwise a new parameter is created that holds only this axis value.
			KeyValuePairsForJoints tempPair = new KeyValuePairsForJoints(axis, acceleration);
			this.addParameter(new JointAccelerationParams(tempPair));
		}
		return (T) self();
	}

	/**
	 * Sets the axis-specific velocity in percent of the maximum relative value.
	 * 
	 * @param value
	 *            relative velocity to set (in percent)
	 */
	@SuppressWarnings("unchecked")
	public final T setJointVelocityRel(final double value)
	{
		this.addParameter(new JointVelocityParams(value, true));
		return (T) self();
	}

	/**
	 * Sets the joint-specific velocity in percent of the maximum relative value
	 * for each axis, inserted in joint-order.
	 * 
	 * @param values
	 *            relative velocity to set (in percent)
	 */
	@SuppressWarnings("unchecked")
	public final T setJointVelocityRel(final double[] values)
	{
		this.addParameter(new JointVelocityParams(values));
		return (T) self();
	}

	/**
	 * Sets a joint-specific velocity in percent of the maximum relative value
	 * at a defined axis.
	 * 
	 * @param axis
	 *            the axis the velocity should be assigned to.
	 * @param value
	 *            relative velocity to set (in percent)
	 */
	@SuppressWarnings("unchecked")
	public final T setJointVelocityRel(final JointEnum axis, final double value)
	{
		// Same merge rule as for acceleration: the existing parameter is updated for this axis
		// only.
		if (getParams().contains(RobotParameterSet.VELOCITY_JOINT_PARAM))
		{
			getParams().requiredParameter(RobotParameterSet.VELOCITY_JOINT_PARAM).setAxisValue(axis, value);
		}
		else
		{
			KeyValuePairsForJoints tempPair = new KeyValuePairsForJoints(axis, value);
			this.addParameter(new JointVelocityParams(tempPair));
		}
		return (T) self();
	}

	/**
	 * Sets the relative blending parameter. <br>
	 * <br>
	 * Values greater than 0.0 and less than 0.05 are replaced by 0.0, which
	 * disables blending.
	 * 
	 * @param value
	 *            relative blending value to set
	 */
	@SuppressWarnings("unchecked")
	public final T setBlendingRel(final double value)
	{
		// Values between 0 and 0.05, exclusive, become 0.0, e.g. 0.03 disables blending; 0 itself
		// and negative values pass through unchanged.
		if ((value > 0.0) && (value < 0.05))
			this.addParameter(new BlendingRelParameter(0.0));
		else
			this.addParameter(new BlendingRelParameter(value));
		return (T) self();
	}

	/**
	 * Returns true when getJointVelocityRel()-getter should return a valid
	 * value. This method can be used for the protection to getJointVelocityRel
	 * errors when no possibly velocity value was set.
	 * 
	 * @return Indicates whether the JointVelParam of this object is set.
	 */
	public boolean hasJointVelocityRel()
	{
		// Per-axis-only parameters (built via setJointVelocityRel(axis, v)) may have no default
		// value, so this returns false for them.
		if (getParams().contains(RobotParameterSet.VELOCITY_JOINT_PARAM))
			return getParams().requiredParameter(RobotParameterSet.VELOCITY_JOINT_PARAM).isPossibleDefaultValueSet();
		return false;
	}

	/**
	 * Returns true when getJointVelocityRel(JointEnum)-Getter should return a
	 * valid value. This method can be used for the protection to
	 * getJointVelocityRel(JointEnum) errors when no possibly velocity value was
	 * set for this specific axis of the robot.
	 * 
	 * @param axis
	 *            the axis the velocity should be assigned to.
	 * @return Indicates whether the JointVelParam of this object is set for the
	 *         given joint.
	 */
	public boolean hasJointVelocityRel(final JointEnum axis)
	{
		if (getParams().contains(RobotParameterSet.VELOCITY_JOINT_PARAM))
			return getParams().requiredParameter(RobotParameterSet.VELOCITY_JOINT_PARAM).isAxisValueSet(axis);
		return false;
	}

	/**
	 * Gets the configured joint velocity of the robots axes in percentage of it's
	 * relative maximum values.
	 * 
	 * @return The joint velocity that was pre configured.
	 */
	public final double getJointVelocityRel()
	{
		// requiredParameter is used with no contains check; call hasJointVelocityRel first when
		// the parameter may be absent.
		return getParams().requiredParameter(RobotParameterSet.VELOCITY_JOINT_PARAM).getPossibleDefaultValue();
	}

	/**
	 * Gets the configured joint velocity of the specific axis in percentage of
	 * it's relative maximum values.
	 * 
	 * @param axis
	 *            the axis the velocity should be assigned to.
	 * @return The joint velocity of the given joint that was pre configured.
	 */
	public final double getJointVelocityRel(final JointEnum axis)
	{
		return getParams().requiredParameter(RobotParameterSet.VELOCITY_JOINT_PARAM).getAxisValue(axis);
	}

	/**
	 * Returns true when getJointAccelerationRel()-getter should return a valid value.
	 * This method can be used for the protection to getJointAccelerationRel errors
	 * when no possibly acceleration value was set.
	 * 
	 * @return Indicates whether the JointAccParam of this object is set.
	 */
	public boolean hasJointAccelerationRel()
	{
		if (getParams().contains(RobotParameterSet.ACCELERATION_JOINT_PARAM))
			return getParams().requiredParameter(RobotParameterSet.ACCELERATION_JOINT_PARAM).isPossibleDefaultValueSet();
		return false;
	}

	/**
	 * Returns true when getJointAccelerationRel(JointEnum)-Getter should return a valid
	 * value. This method can be used for the protection to getJointAccelerationRel(JointEnum)
	 * errors when no possibly acceleration value was set for this specific axis
	 * of the robot.
	 * 
	 * @param axis
	 *            the axis the acceleration should be assigned to.
	 * @return Indicates whether the JointAccParam of this object is set for
	 *         the given joint.
	 */
	public boolean hasJointAccelerationRel(final JointEnum axis)
	{
		if (getParams().contains(RobotParameterSet.ACCELERATION_JOINT_PARAM))
			return getParams().requiredParameter(RobotParameterSet.ACCELERATION_JOINT_PARAM).isAxisValueSet(axis);
		return false;
	}

	/**
	 * Gets the configured joint acceleration of the robots axes in percentage of it's
	 * relative maximum values.
	 * 
	 * @return The joint acceleration that was pre configured.
	 */
	public final double getJointAccelerationRel()
	{
		// Same precondition as getJointVelocityRel: check hasJointAccelerationRel first.
		return getParams().requiredParameter(RobotParameterSet.ACCELERATION_JOINT_PARAM).getPossibleDefaultValue();
	}

	/**
	 * Gets the configured joint acceleration of the specific axis in percentage of
	 * it's relative maximum values.
	 * 
	 * @param axis
	 *            the axis the acceleration should be assigned to.
	 * @return The joint acceleration of the given joint that was pre
	 *         configured.
	 */
	public final double getJointAccelerationRel(final JointEnum axis)
	{
		return getParams().requiredParameter(RobotParameterSet.ACCELERATION_JOINT_PARAM).getAxisValue(axis);
	}

	/**
	 * Returns true when getBlendingRel()-getter should return a valid value.
	 * This method can be used for the protection to getBlendingRel errors when
	 * no possibly blending value was set.
	 * 
	 * @return Indicates whether the BlendingRelParam of this object is set.
	 */
	public boolean hasBlendingRel()
	{
		return getParams().contains(RobotParameterSet.BLENDING_REL_PARAM);
	}

	/**
	 * Gets the configured relative blending.
	 * 
	 * @return The relative blending that was pre configured.
	 */
	public final double getBlendingRel()
	{
		// Check hasBlendingRel first; no contains check is done here.
		return getParams().requiredParameter(RobotParameterSet.BLENDING_REL_PARAM).doubleValue();
	}

	/**
	 * Gives "" when nothing is set, otherwise "[ vel=50 acc=... ]" with a trailing space before
	 * the closing bracket.
	 */
	protected String formatParameterInfo()
	{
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

		// An empty result lets callers skip the separator; RelativeSplineMotionCP.toString relies
		// on this.
		if (param.isEmpty())
			return "";
		else
			return "[ " + param + " ]";
	}

	/**
	 * Gets the configured Cartessian blending in mm.
	 * 
	 * @return The Cartesian blending that was pre configured.
	 */
	public double getBlendingCart()
	{
		return getParams().requiredParameter(RobotParameterSet.BLENDING_CART_PARAM).doubleValue();
	}

	/**
	 * Sets the Cartesian blending parameter. The velocity of the TCP will be
	 * changed smoothly when starting / finishing the motion. If a blending
	 * value is set the robot will not stop at the end of the movement. Instead,
	 * a continuous path to the next spline/motion instruction will be
	 * calculated.
	 * <p>
	 * 
	 * <b>Remarks:</b>
	 * </p>
	 * The blending lenght is given in millimeters. Values greater than 0.0 and
	 * less than 4.0 are replaced by 0.0. For setting an orientational
	 * blending value, use {@link #setBlendingOri(double)}.
	 * 
	 * @param value
	 *            Cartesian blending value to set
	 */
	@SuppressWarnings("unchecked")
	public T setBlendingCart(final double value)
	{
		// Values between 0 and 4.0 mm, exclusive, become 0.0, e.g. 2.5 disables blending; 4.0 and
		// above are kept.
		if ((value > 0.0) && (value < 4.0))
			this.addParameter(new BlendingCartParameter(0.0));
		else
			this.addParameter(new BlendingCartParameter(value));
		return (T) self();
	}

	/**
	 * Returns true when getBlendingCart()-getter should return a valid value.
	 * This method can be used for the protection to getBlendingCart() errors
	 * when no possibly blending value was set.
	 * 
	 * @return Indicates whether the BlendingCartParam of this object is set.
	 */
	public boolean hasBlendingCart()
	{
		return getParams().contains(RobotParameterSet.BLENDING_CART_PARAM);
	}

	/**
	 * Gets the configured Cartesian orentational blending in degrees.
	 * 
	 * @return The orientational blending that was pre configured.
	 */
	public double getBlendingOri()
	{
		return getParams().requiredParameter(RobotParameterSet.BLENDING_ORI_PARAM).doubleValue();
	}

	/**
	 * Sets the orientational blending parameter. For setting a Cartesian
	 * blending value, use {@link #setBlendingCart(double)}.
	 * 
	 * @param value
	 *            orientational blending value to set
	 */
	@SuppressWarnings("unchecked")
	public T setBlendingOri(final double value)
	{
		// Unlike the Cartesian and relative setters, this one has no lower cutoff; the value is
		// stored as given.
		this.addParameter(new BlendingOriParameter(value));
		return (T) self();
	}

	/**
	 * Returns true when getBlendingOri()-getter should return a valid value.
	 * This method can be used for the protection to getBlendingOri() errors
	 * when no possibly blending value was set.
	 * 
	 * @return Indicates whether the BlendingOriParam of this object is set.
	 */
	public boolean hasBlendingOri()
	{
		return getParams().contains(RobotParameterSet.BLENDING_ORI_PARAM);
	}

}
