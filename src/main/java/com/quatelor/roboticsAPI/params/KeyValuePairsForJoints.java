package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;

/**
 * Pair of double value and joint-enum value. An example to define a velocity for joint 1:</br>
 * new KeyValuePairsForJoints (J1, 25.0)
 * 
 */
public class KeyValuePairsForJoints
{
    /**
     * Both fields are set once in the constructor and only read afterwards; the joint may be null
     * because it is not checked.
     */
    private double _jointValue;
    private JointEnum _joint;

    /**
     * Constructor for a pair of joint and its value.
     * 
     * @param joint
     *            e.g. J1, J7
     * @param jointValue
     *            value for the joint
     */
    public KeyValuePairsForJoints(JointEnum joint, double jointValue)
    {
        // The value is not range-checked here; checks happen in the parameter class that receives
        // the pair.
        this._jointValue = jointValue;
        this._joint = joint;
    }

    /**
     * Getter for the value.
     * 
     * @return value for the joint.
     */
    public double getJointValue()
    {
        return _jointValue;
    }

    /**
     * Getter for the joint-enum.
     * 
     * @return joint
     */
    public JointEnum getJoint()
    {
        return _joint;
    }
}
