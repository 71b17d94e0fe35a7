package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.motionModel.OrientationReferenceSystem;
import com.quatelor.roboticsAPI.motionModel.SplineOrientationType;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

/**
 * Fluent builder that collects robot motion parameters. Every setter returns this builder, so
 * calls can be chained before build().
 */
public final class RobotParameterSetBuilder extends AbstractParameterSetBuilder<RobotParameterSetBuilder> {
	
	public RobotParameterSetBuilder() {
		super();
	}
	
	/**
	 * Package-private: starts from the parameters of an existing set, so code in this package can
	 * derive a modified copy.
	 */
	RobotParameterSetBuilder(final IParameterSet orig) {
		super(orig);
	}
	
	@Override
	public RobotParameterSet build() {
		// The resulting set holds whatever name and parameters the setters had accumulated by the
		// time of this call.
		return new RobotParameterSet(name(), parameters());
	}
	
	/**
	 * Set the relative joint velocity
	 * 
	 * @param relativeVelocity
	 *            relative joint velocity
	 * 
	 */
	public RobotParameterSetBuilder setJointVelocityRel(final double relativeVelocity) {
		put(new JointVelocityParams(relativeVelocity, true));
		return self();
	}
	
	/**
	 * set the relative joint acceleration
	 * 
	 * @param relativeAcceleration
	 *            relative joint acceleration
	 * 
	 */
	public RobotParameterSetBuilder setJointAccelerationRel(final double relativeAcceleration) {
		put(new JointAccelerationParams(relativeAcceleration, true));
		return self();
	}
	
	/**
	 * set the relative joint jerk
	 * 
	 * @param relativeJerk
	 *            relative joint jerk
	 * 
	 */
	public RobotParameterSetBuilder setJointJerkRel(final double relativeJerk)
	
	{
		put(new JointJerkParams(relativeJerk, true));
		return self();
	}
	
	/**
	 * Set the Cartesian velocity
	 * 
	 * @param velocity
	 *            path velocity
	 * 
	 */
	public RobotParameterSetBuilder setCartVelocity(final double velocity) {
		put(new CartVelocityParameter(velocity));
		return self();
	}
	
	/**
	 * set the Cartesian acceleration
	 * 
	 * @param acceleration
	 *            Cartesian path acceleration
	 * 
	 */
	public RobotParameterSetBuilder setCartAcceleration(final double acceleration) {
		put(new AccelerationParameter(acceleration));
		return self();
	}
	
	/**
	 * set the Cartesian jerk
	 * 
	 * @param jerk
	 *            Cartesian path jerk
	 * 
	 */
	public RobotParameterSetBuilder setCartJerk(final double jerk) {
		put(new CartJerkParameter(jerk));
		return self();
	}
	
	
	/**
	 * Sets the motion blending in relative joint coordinates. Values greater
	 * than 0 and smaller than 0.05 are replaced by 0.
	 * 
	 * @param blending
	 *            relative blending value
	 * 
	 */
	public RobotParameterSetBuilder setBlendingRel(final double blending) {
		// Small positive values are clamped to no blending: 0.03 gives 0, while 0.05 and 0 pass
		// through unchanged. Negative values are not altered here.
		if (blending > 0 && blending < 0.05) {
			put(new BlendingRelParameter(0));
		}
		else {
			put(new BlendingRelParameter(blending));
		}
		return self();
	}
	
	/**
	 * Sets the motion blending in Cartesian coordinates. Values greater than 0
	 * and smaller than 4 are replaced by 0.
	 * 
	 * @param blending
	 *            Cartesian blending value
	 * 
	 */
	public RobotParameterSetBuilder setBlendingCart(final double blending) {
		// Same clamping as setBlendingRel, but with a threshold of 4: 3.9 becomes 0 and 4 stays 4.
		if (blending > 0 && blending < 4) {
			put(new BlendingCartParameter(0));
		}
		else {
			put(new BlendingCartParameter(blending));
		}
		return self();
	}
	
	
	/**
	 * Sets the motion blending in orientation.
	 * 
	 * @param blending
	 *            orientation blending value
	 * 
	 */
	public RobotParameterSetBuilder setBlendingOri(final double blending) {
		put(new BlendingOriParameter(blending));
		return self();
	}
	
	/**
	 * Sets the orientation type for Cartesian motions.
	 * 
	 * @param type
	 *            orientation type
	 * 
	 */
	public RobotParameterSetBuilder setOriType(final SplineOrientationType type) {
		put(new OrientationTypeParameter(type));
		return self();
	}
	
	/**
	 * Sets the orientation reference system for Cartesian motions.
	 * 
	 * @param type
	 *            orientation reference system
	 * 
	 */
	public RobotParameterSetBuilder setOriRefSystem(final OrientationReferenceSystem type) {
		put(new OriRefSystemTypeParameter(type));
		return self();
	}
	
	/**
	 * @param mode
	 *            Motion control mode.
	 * @return this builder for method chaining
	 */
	public RobotParameterSetBuilder setMode(final IMotionControlMode mode) {
		put(new ControlModeParameter(mode));
		return self();
	}
}
