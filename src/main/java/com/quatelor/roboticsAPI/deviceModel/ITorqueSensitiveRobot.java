package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.sensorModel.TorqueSensorData;

/**
 * Interface for a torque sensitive robot device
 * 
 *
 */
public interface ITorqueSensitiveRobot {
    /**
     * Returns measured torque
     * 
     * @return measured torque
     */
    public TorqueSensorData getMeasuredTorque();

    /**
     * Returns momentary external torque
     * 
     * @param load
     *            Load influence is compensated
     * 
     * @return momentary external torque
     */
    public TorqueSensorData getExternalTorque(final LoadData load);

    /**
     * Returns symmetric torque sensor limits
     * 
     * @return symmetric torque sensor limits
     */
    public double[] getTorqueSensorLimits();

    /**
     * Checks the torque readings on the given joint axis against the corresponding torque sensor limit.
     * 
     * @param jointNumber
     *            the joint axis on which the torque readings will be checked against the limits
     * @return true if torque values are in the allowed range
     */
    public boolean checkTorqueSensor(final JointEnum jointNumber);

}
