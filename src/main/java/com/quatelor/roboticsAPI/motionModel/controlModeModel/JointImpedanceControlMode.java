package com.quatelor.roboticsAPI.motionModel.controlModeModel;

import com.quatelor.roboticsAPI.RoboticsAPIDefaults;

import java.util.Arrays;

/**
 * Impedance control mode to define joint specific stiffness and damping values.
 */
public class JointImpedanceControlMode extends AbstractImpedanceControlMode
{

    /**
     * Read once when the class loads. The cast assumes the default parameter is stored as a
     * Double.
     */
    private static final double JOINT_DAMPING = (Double) RoboticsAPIDefaults.getRequiredParameter("JOINT_DAMPING");

    private static final double JOINT_STIFFNESS = (Double) RoboticsAPIDefaults
            .getRequiredParameter("JOINT_STIFFNESS");
    private final double[] _jointStiffness;
    private final double[] _jointDamping;
    /**
     * Fixed by the constructor. Every array-based setter rejects input whose length differs from
     * it.
     */
    private int _jointCount;

    /**
     * Creates an instance with the given stiffness values.
     * The stiffness values have to be &gt;= 0.
     * For the damping factors a default value is assigned.
     *
     * @param stiffnessValues one value per joint
     *
     * @exception IllegalArgumentException if you try to initialize with a null
     *            reference or empty object
     */
    public JointImpedanceControlMode(double... stiffnessValues)
    {
        parameterNullCheck(stiffnessValues);
        if (stiffnessValues.length == 0)
        {
            throw new IllegalArgumentException("Parameter is empty");
        }
        // The count comes from the input, so the later setStiffness call passes its length check
        // and only validates the signs.
        _jointCount = stiffnessValues.length;
        _jointStiffness = new double[_jointCount];
        _jointDamping = new double[_jointCount];
        Arrays.fill(_jointDamping, JOINT_DAMPING);
        setStiffness(stiffnessValues);

    }

    /**
     * This constructor initializes the joint impedance control mode with the given
     * count of joints. Stiffness and Damping are assigned with a default value.
     *
     * @param jointCount count of the joints.
     */
    public JointImpedanceControlMode(int jointCount)
    {
        // The count is not validated. A negative count makes the array allocation throw
        // NegativeArraySizeException, and zero gives a mode with no joints.
        _jointCount = jointCount;
        _jointStiffness = new double[jointCount];
        _jointDamping = new double[jointCount];
        Arrays.fill(_jointDamping, JOINT_DAMPING);
        Arrays.fill(_jointStiffness, JOINT_STIFFNESS);
    }

    /**
     * Creates an instance as copy from the given parameter.
     *
     * @param other the object to be copied
     *
     * @exception IllegalArgumentException if you try to initialize with a null
     *            reference
     */
    public JointImpedanceControlMode(JointImpedanceControlMode other)
    {
        // The null check happens inside the this(...) argument, because a constructor cannot run
        // statements before delegating. The resulting sizes match other's, so the setters below
        // cannot fail on length.
        this(nullCheckAndGetLength(other));
        setStiffness(other._jointStiffness);
        setDamping(other._jointDamping);
        this._jointCount = other._jointCount;

        // The max joint deltas and speed are copied only when set on the source, so a null on the
        // source is not passed to setMaxJointDeltas, which would throw.
        if (other.getMaxJointDeltas() != null)
        {
            setMaxJointDeltas(other.getMaxJointDeltas());
        }
        if (other.getMaxJointSpeed() != null)
        {
            setMaxJointSpeed(other.getMaxJointSpeed());
        }
    }

    @Override
    protected final void setMaxJointDeltas(double... maxJointDeltas)
    {
        parameterNullCheck(maxJointDeltas);
        if (maxJointDeltas.length != _jointCount)
        {
            throw new IllegalArgumentException(String.format(
                    "The length of 'maxJointDeltas' must match the joint count %d", _jointCount));
        }
        super.setMaxJointDeltas(maxJointDeltas);
    }

    @Override
    public boolean isRecoverable()
    {
        return true;
    }

    private static int nullCheckAndGetLength(JointImpedanceControlMode other)
    {
        if (other == null)
        {
            throw new IllegalArgumentException("other is null");
        }
        return other._jointDamping.length;
    }

    /**
     * This method sets configured stiffness value for one or more joints.
     * These stiffness values have to be &gt;= 0.
     *
     * @param stiffnessValues the stiffness values
     *
     * @exception IllegalArgumentException if the parameter is null
     * @exception IllegalArgumentException if the length of the parameter doesn't match the joint
     *            count
     * @exception IllegalArgumentException if the stiffness values are lower than 0
     *
     * @return the updated JointImpedanceControlMode
     */
    public JointImpedanceControlMode setStiffness(double... stiffnessValues)
    {
        parameterNullCheck(stiffnessValues);
        if (stiffnessValues.length != _jointCount)
        {
            throw new IllegalArgumentException(String.format(
                    "The length of 'stiffnessValues' must match the joint count %d", _jointCount));
        }
        // Every value is validated before any is copied, so a rejected call leaves the stored
        // stiffness unchanged.
        for (int i = 0; i < _jointCount; i++)
        {
            if (stiffnessValues[i] < 0)
            {
                throw new IllegalArgumentException("The stiffness values must be >= 0");
            }
        }

        System.arraycopy(stiffnessValues, 0, _jointStiffness, 0, _jointCount);
        return this;
    }

    /**
     * This method sets configured damping value for one or more joints.
     * These damping values should be between 0 and 1.
     *
     * @param dampingValues the damping values
     *
     * @exception IllegalArgumentException if the parameter is null
     * @exception IllegalArgumentException if the length of the parameter doesn't match the joint
     *            count
     * @exception IllegalArgumentException if the damping values are higher than 1.0 or lower than
     *            0.0
     *
     * @return the updated JointImpedanceControlMode
     */
    public JointImpedanceControlMode setDamping(double... dampingValues)
    {
        parameterNullCheck(dampingValues);
        if (dampingValues.length != _jointCount)
        {
            throw new IllegalArgumentException(String.format(
                    "The length of 'dampingValues' must match the joint count %d", _jointCount));
        }
        // Damping is limited to [0, 1] inclusive. As with stiffness, nothing is written unless all
        // values pass.
        for (int i = 0; i < _jointCount; i++)
        {
            if (dampingValues[i] < 0 || dampingValues[i] > 1)
            {
                throw new IllegalArgumentException("The damping values must be between 0 and 1");
            }
        }
        System.arraycopy(dampingValues, 0, _jointDamping, 0, _jointCount);

        return this;
    }

    /**
     * Sets the stiffness uniformly for all joints.
     *
     * @param stiffness value for all joints
     *
     * @exception IllegalArgumentException if stiffness is lower than 0
     *
     * @return the updated JointImpedanceControlMode
     */
    public JointImpedanceControlMode setStiffnessForAllJoints(double stiffness)
    {
        if (stiffness < 0)
        {
            throw new IllegalArgumentException("The stiffness value has to be >= 0");
        }

        Arrays.fill(_jointStiffness, stiffness);
        return this;
    }

    /**
     * Sets the damping uniformly for all joints.
     *
     * @param damping value for all joints as dimensionless factor
     *
     * @exception IllegalArgumentException if damping is higher than 1.0 or lower than 0
     *
     * @return the updated JointImpedanceControlMode
     */
    public JointImpedanceControlMode setDampingForAllJoints(double damping)
    {
        if (damping < 0 || damping > 1)
        {
            throw new IllegalArgumentException("The damping value has to be between 0 and 1");
        }

        Arrays.fill(_jointDamping, damping);
        return this;
    }

    /**
     * Returns configured damping values.
     *
     * @return the damping values.
     */
    public double[] getDamping()
    {
        return _jointDamping.clone();
    }

    /**
     * Returns the joint count
     *
     * @return the joint count
     */
    public int getJointCount()
    {
        return _jointCount;
    }

    /**
     * Returns configured stiffness values.
     *
     * @return the stiffness values.
     */
    public double[] getStiffness()
    {
        return _jointStiffness.clone();
    }

    @Override
    public String toString()
    {
        return "JointImpedanceControlMode";
    }

    /**
     * Covers only the damping and stiffness arrays, matching equals. The joint count follows from
     * the array lengths, and the max deltas and speed do not take part.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 0;
        result = prime * result + Arrays.hashCode(_jointDamping);
        result = prime * result + Arrays.hashCode(_jointStiffness);
        return result;
    }

    @Override
    public boolean equals(final Object other)
    {
        boolean isEqual = true;
        if (other == null)
        {
            return false;
        }
        if (this == other)
        {
            return true;
        }

        // Requires the exact same class, so a subclass instance never equals a plain
        // JointImpedanceControlMode.
        if (getClass() != other.getClass())
        {
            return false;
        }
        final JointImpedanceControlMode otherMode = (JointImpedanceControlMode) other;
        isEqual &= Arrays.equals(_jointDamping, otherMode._jointDamping);
        isEqual &= Arrays.equals(_jointStiffness, otherMode._jointStiffness);
        return isEqual;

    }

    private void parameterNullCheck(Object o)
    {
        if (o == null)
        {
            throw new IllegalArgumentException("Parameter is null");
        }
    }

}
