package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.sensorModel.TorqueSensorData;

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

    private TorqueSensorData _torqueData;

    /**
     * Creates a MasteringJointConfig for a joint
     * 
     * @param jointIndexValue
     *            the index of the joint
     * @param jointPositionValue
     *            the position of the joint
     * @param torqueValue
     *            the {@link TorqueSensorData} of the joint
     */
    public MasteringJointConfig(final int jointIndexValue, final JointPosition jointPositionValue, final TorqueSensorData torqueValue)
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
     * @return {@link TorqueSensorData} of the joint
     */
    public TorqueSensorData getTorqueData()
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
