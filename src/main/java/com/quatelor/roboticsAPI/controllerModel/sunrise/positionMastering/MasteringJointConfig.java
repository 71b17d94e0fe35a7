package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

import com.quatelor.device.common.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.TorqueData;

/**
 * Immutable holder of the mastering position and torque thresholds for one joint.
 */
public final class MasteringJointConfig
{
    /**
     * Not checked against the key under which MasteringConfig stores this object, so the two
     * indices can differ.
     */
    private int _jointIndex;

    private JointPosition _jointPosition;

    private TorqueData _torqueData;

    /**
     * Creates a MasteringJointConfig for a joint
     * 
     * @param jointIndexValue
     *            the index of the joint
     * @param jointPositionValue
     *            the position of the joint
     * @param torqueValue
     *            the {@link TorqueData} of the joint
     */
    public MasteringJointConfig(final int jointIndexValue, final JointPosition jointPositionValue, final TorqueData torqueValue)
    {
        // Arguments are stored without checks; null position or torque data is accepted.
        _jointIndex = jointIndexValue;
        _jointPosition = jointPositionValue;
        _torqueData = torqueValue;
    }

    /**
     * @return position of the joint
     */
    public JointPosition getJointPosition()
    {
        return _jointPosition;
    }

    /**
     * @return {@link TorqueData} of the joint
     */
    public TorqueData getTorqueData()
    {
        return _torqueData;
    }

    /**
     * @return index of the joint
     */
    public int getJointIndex()
    {
        return _jointIndex;
    }
}
