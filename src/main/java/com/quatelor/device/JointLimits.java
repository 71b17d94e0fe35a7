package com.quatelor.device;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Object which holds maximum and minimum limits of joint positions (ceteris paribus).
 * 
 */
public final class JointLimits
{

    /**
     * This absolute slack widens each limit in getJointsExceedingLimits so that values equal to a
     * limit up to rounding are not reported. With a max of 0.0, a value of 5e-16 is accepted and
     * 2e-15 is reported. For large limits such as 170 the slack is below one double step and has
     * no effect.
     */
    private static final double DOUBLE_PREC_TOL = 1.0e-15;

    /**
     * Both positions are stored as passed in. The constructors never leave them null, because a
     * null argument fails on getJointCount before assignment.
     */
    private final JointPosition _maxJointPosition;
    private final JointPosition _minJointPosition;

    /**
     * Creates a JointLimit object with the given {@link JointPosition} objects.
     * <p>
     * Lower limits must be smaller than upper limits. All lower limits must not exceed the corresponding upper limits.
     * </p>
     * 
     * @param maxLimit
     *            {@link JointPosition} which contains the maximum joint position limits
     * @param minLimit
     *            {@link JointPosition} which contains the minimum joint position limits
     * 
     * @throws IllegalArgumentException
     *             if number of joints of parameters do not match or if minimal joint position is higher than maximal joint position
     */
    public JointLimits(final JointPosition maxLimit, final JointPosition minLimit)
    {
        // Joint counts are compared first so the loop below can index both positions safely. A
        // null argument ends here with a NullPointerException, not an IllegalArgumentException.
        if (maxLimit.getJointCount() != minLimit.getJointCount())
        {
            throw new IllegalArgumentException("Number of joints must be equal for lower and upper joint limits.");
        }
        for (int i = 0; i < maxLimit.getJointCount(); i++)
        {
            // Only a max strictly below its min is rejected. Equal limits are allowed and pin a
            // joint to a single value.
            if (maxLimit.get(i) < minLimit.get(i))
            {
                throw new IllegalArgumentException("Lower joint limit must be smaller than upper joint limit.");
            }
        }
        _maxJointPosition = maxLimit;
        _minJointPosition = minLimit;
    }

    /**
     * Creates a JointLimits object with the limits of the specified JointLimits object.
     * 
     * @param jointLimits
     *            joint limits to copy
     */
    public JointLimits(final JointLimits jointLimits)
    {
        // This shares the same JointPosition objects as the source and skips validation. The
        // source already passed the same checks when it was built. A null argument throws
        // NullPointerException.
        this._maxJointPosition = jointLimits.getMaxJointPosition();
        this._minJointPosition = jointLimits.getMinJointPosition();
    }

    /**
     * Returns the {@link JointPosition} object which holds the maximum position limits.
     * 
     * @return the maxLimit of this JointLimits
     */
    public JointPosition getMaxJointPosition()
    {
        return _maxJointPosition;
    }

    /**
     * Returns the {@link JointPosition} object which holds the minimum position limits.
     * 
     * @return the minLimit of this JointLimits
     */
    public JointPosition getMinJointPosition()
    {
        return _minJointPosition;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // The hash uses the same two fields as equals, which keeps equal objects hashing alike.
        // The null branches cannot trigger through the shown constructors.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_maxJointPosition == null) ? 0 : _maxJointPosition.hashCode());
        result = prime * result + ((_minJointPosition == null) ? 0 : _minJointPosition.hashCode());
        return result;
    }

    /**
     * Checks whether this joint limits object is equal to the specified one. It considers all fast shortcuts and performs component-wise comparison of its
     * parameters.
     * 
     * @param obj
     *            object to check against
     * 
     * @return <code>true</code> if this joint limits is equal to the given joint limits; <code>false</code> otherwise
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // The class is final, so this exact-class test accepts the same objects as an instanceof
        // test once null is excluded.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final JointLimits other = (JointLimits) obj;
        if (_maxJointPosition == null)
        {
            if (other._maxJointPosition != null)
            {
                return false;
            }
        }
        else if (!_maxJointPosition.equals(other._maxJointPosition))
        {
            return false;
        }
        if (_minJointPosition == null)
        {
            if (other._minJointPosition != null)
            {
                return false;
            }
        }
        else if (!_minJointPosition.equals(other._minJointPosition))
        {
            return false;
        }
        return true;
    }

    /**
     * This method checks whether the limits of this object are nearly equal to the specified joint limits. Note that this object is used as a reference
     * frame for the check.
     * 
     * @param jointLimits
     *            the joint limits to compare the object with.
     * @return true, if the maximal and minimal joint positions are nearly equal. False otherwise.
     */
    public boolean isNearlyEqual(final JointLimits jointLimits)
    {
        // Both max and min must be nearly equal, using JointPosition's own default tolerance. This
        // object is the reference for the comparison, and a null argument throws
        // NullPointerException.
        if (getMaxJointPosition().isNearlyEqual(jointLimits.getMaxJointPosition())
                && getMinJointPosition().isNearlyEqual(jointLimits.getMinJointPosition()))
        {
            return true;
        }
        return false;
    }

    /**
     * This method checks whether the limits of this object are nearly equal to the specified joint limits. Note that this object is used as a reference
     * frame for the check.
     * 
     * @param jointLimits
     *            the joint limits to compare the object with.
     * @param tolerance
     *            the tolerance inside which the limits are considered equal.
     * @return true, if the limits of this object are nearly equal to the specified joint limits.
     */
    public boolean isNearlyEqual(final JointLimits jointLimits, final double tolerance)
    {
        if (getMaxJointPosition().isNearlyEqual(jointLimits.getMaxJointPosition(), tolerance)
                && getMinJointPosition().isNearlyEqual(jointLimits.getMinJointPosition(), tolerance))
        {
            return true;
        }
        return false;
    }

    /**
     * This method checks if the given position is inside joint limits.
     * 
     * @param position
     *            the <code>JointPosition</code> to be checked
     * @return <code>true</code> if position is inside joint limits, <code>false</code> otherwise
     * 
     * @throws IllegalArgumentException
     *             if the number of joints of the given <code>JointPosition</code> does not match with the number of joints of this
     *             {@code JointLimits} instance
     */
    public boolean isJointPositionInsideLimits(final JointPosition position)
    {
        // A null position or a joint count mismatch is reported as IllegalArgumentException by the
        // called method.
        return getJointsExceedingLimits(position).isEmpty();
    }

    /**
     * This method checks if the given <code>JointPosition</code> is inside joint limits with an additional safety distance to them.
     * <p>
     * The returned flag will be <code>true</code> only if for all joints &theta;<sub>i</sub>:
     * </p>
     * <p>
     * theta<sub>i,min</sub> + distance <= theta<sub>i</sub> <= theta<sub>i,max</sub> - distance
     * </p>
     * holds.
     * 
     * @param position
     *            the <code>JointPosition</code> to be checked
     * @param distance
     *            the safety distance to the joint limits to be considered (counted in &deg; or mm, respectively)
     * @return <code>true</code> if position is inside joint limits with the given safety <code>distance</code>, <code>false</code> otherwise
     * 
     * @throws IllegalArgumentException
     *             if the number of joints of the given <code>JointPosition</code> does not match with the number of joints of this <code>JointLimits</code>
     *             instance
     */
    public boolean isJointPositionInsideLimits(final JointPosition position, final double distance)
    {
        return getJointsExceedingLimits(position, distance).isEmpty();
    }

    /**
     * Returns the IDs of joints whose position is not within the given joint limits.
     * <p>
     * The number of elements contained in the resulting list can be used as a check whether the given joint position is within joint limits, i.e. if the
     * resulting list does not contain any elements, then the given joint position is within joint limits.
     * </p>
     * 
     * @param given
     *            joint position that should be tested for joint boundary exceedance
     * @return list of those joint IDs that are not within their corresponding joint boundaries
     * 
     * @throws IllegalArgumentException
     *             if given joint position object is <code>null</code> or if its number of joints does not equal the number of limits of this JointLimits
     *             object
     */
    public List<Integer> getJointsExceedingLimits(final JointPosition given)
    {
        // A zero safety distance leaves only the DOUBLE_PREC_TOL slack at each limit.
        return getJointsExceedingLimits(given, 0.0d);
    }

    /**
     * Returns the IDs of joints whose position is not within the given joint limits.
     * <p>
     * The returned list contains those joints for which the given position is above <b>or below</b> the limits, respectively. Due to machine precision
     * tolerance, it can occur that joint $\theta_j$ is returned even if $\theta^minJointLimits_j = \theta_j = \theta^maxJointLimits_j$.
     * </p>
     * <p>
     * The number of elements contained in the resulting list can be used as a check whether the given joint position is within joint limits, i.e. if the
     * resulting list does not contain any elements, then the given joint position is within joint limits.
     * </p>
     * 
     * @param given
     *            joint position that should be tested for joint boundary exceedance
     * @param safetyDistance
     *            the safety distance to the joint limits to be considered (counted in &deg; or mm, respectively)
     * @return list of those joint IDs that are not within their corresponding joint boundaries
     * 
     * @throws IllegalArgumentException
     *             if
     *             <ul>
     *             <li>given joint position object is <code>null</code></li>
     *             <li>or if its number of joints does not equal the number of limits of this <code>JointLimits</code> object</li>
     *             </ul>
     */
    public List<Integer> getJointsExceedingLimits(final JointPosition given, final double safetyDistance)
    {
        // The limits are read before the null check. They are never null, so the order does not
        // matter.
        final JointPosition maxLimit = this.getMaxJointPosition();
        final JointPosition minLimit = this.getMinJointPosition();
        if (given == null)
        {
            throw new IllegalArgumentException("Null JointPosition is not allowed!");
        }

        // Only the max count is compared; the constructor guarantees that min has the same count.
        if (maxLimit.getJointCount() != given.getJointCount())
        {
            throw new IllegalArgumentException(
                    "The number of joints of the JointPosition does not match the limits!");
        }

        // A new list is built on every call, holding joint indices in ascending order. An empty
        // list means every joint is inside.
        final List<Integer> exceededJointIDs = new ArrayList<Integer>();
        for (int i = 0; i < maxLimit.getJointCount(); i++)
        {
            // The safety distance shrinks the range from both sides. With limits -170 and 170 and
            // a distance of 5, a value of 166 is reported and 165 is not. A negative distance
            // widens the range. A distance above half the span reports every joint.
            if (maxLimit.get(i) - safetyDistance + DOUBLE_PREC_TOL < given.get(i)
                    || minLimit.get(i) + safetyDistance - DOUBLE_PREC_TOL > given.get(i))
            {
                exceededJointIDs.add(i);
            }
        }
        return exceededJointIDs;
    }
}
