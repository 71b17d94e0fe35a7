package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.deviceModel.Robot;

/**
 * A {@link RobotCondition} for a single joint.<br>
 * The minimum and maximum torque must be specified.<br>
 * The condition holds if the torque of the specified joint lies in the closed interval between min and max.
 */
public class JointTorqueCondition extends RobotCondition {

    /**
     * The joint is never null, and min is never above max; both constructors check this before
     * assignment.
     */
    private final JointEnum _joint;
    private final double _minTorque;
    private final double _maxTorque;

    /**
     * Creates a condition that checks if the torque in the specified joint of an unspecified robot lies in the
     * closed interval [minTorque, maxTorque].<br>
     * After constructing this condition you must call {@link IMotion#triggerWhen} or
     * {@link ObjectFrame#triggerWhen}. Don't forget to specify the robot.
     *
     * @param joint
     *            the specified joint
     * @param minTorque
     *            the lower bound on the joint torque
     * @param maxTorque
     *            the upper bound on the joint torque (can be equal to {@code minTorque})
     * @throws IllegalArgumentException
     *             if the joint enum is {@code null},<br>
     *             if {@code minTorque > maxTorque}
     */
    public JointTorqueCondition(JointEnum joint, double minTorque, double maxTorque) {
        if (joint == null) {
            throw new IllegalArgumentException("Joint parameter must not be null!");
        }
        // Equal bounds pass, so a single-value interval such as [5.0, 5.0] is accepted.
        if (!(minTorque <= maxTorque)) {
            throw new IllegalArgumentException(String.format(
                    "The minTorque parameter (%s) must be smaller than the maxTorque parameter (%s).", minTorque,
                    maxTorque));
        }

        _joint = joint;
        _minTorque = minTorque;
        _maxTorque = maxTorque;
    }

    /**
     * Creates a condition that checks if the torque in the specified joint of the robot {@code robot} lies in the
     * closed interval [minTorque, maxTorque].
     *
     * @param robot
     *            the specified robot
     * @param joint
     *            the specified joint
     * @param minTorque
     *            the lower bound on the joint torque
     * @param maxTorque
     *            the upper bound on the joint torque (can be equal to {@code minTorque})
     * @throws IllegalArgumentException
     *             if {@code robot} is {@code null},<br>
     *             if the joint enum is {@code null},<br>
     *             if {@code minTorque > maxTorque}
     */
    public JointTorqueCondition(Robot robot, JointEnum joint, double minTorque, double maxTorque) {
        if (robot == null) {
            throw new IllegalArgumentException("Robot must not be null!");
        }
        if (joint == null) {
            throw new IllegalArgumentException("Joint parameter must not be null!");
        }
        // Same bounds rule as the robot-less constructor; min equal to max is allowed here, unlike
        // in TorqueComponentCondition.
        if (minTorque > maxTorque) {
            throw new IllegalArgumentException(String.format(
                    "The minTorque parameter (%s) must be smaller than the maxTorque parameter (%s).", minTorque,
                    maxTorque));
        }

        _joint = joint;
        _minTorque = minTorque;
        _maxTorque = maxTorque;

        // The robot is set only after all checks pass, so a rejected argument leaves no robot
        // attached.
        setRobot(robot);
    }

    /**
     * Determines the joint of the robot that is monitored by this {@code JointTorqueCondition}.
     *
     * @return the joint
     */
    public JointEnum getJoint() {
        return _joint;
    }

    /**
     * Determines the lower bound on the joint torque of the monitored joint, as specified when this {@code
     * JointTorqueCondition} was created.
     *
     * @return the lower bound
     */
    public double getMinTorque() {
        return _minTorque;
    }

    /**
     * Determines the upper bound on the joint torque of the monitored joint, as specified when this {@code
     * JointTorqueCondition} was created.
     *
     * @return the upper bound
     */
    public double getMaxTorque() {
        return _maxTorque;
    }

    @Override
    public String toString() {
        // _joint is never null after construction, so calling toString on it cannot fail here.
        return String.format("'JointTorqueCondition: minTorque (%s) <= Torque of %s <= maxTorque (%s)'", _minTorque,
            _joint.toString(), _maxTorque);
    }

}
