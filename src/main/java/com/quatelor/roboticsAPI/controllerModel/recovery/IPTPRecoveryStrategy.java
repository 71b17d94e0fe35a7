package com.quatelor.roboticsAPI.controllerModel.recovery;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.motionModel.PTP;

/**
 * Defines a PTP recovery strategy.
 *
 */
public interface IPTPRecoveryStrategy extends IRecoveryStrategy {

    /**
     * @return the position at which the robot has been moving before a safety stop occurred
     */
    public JointPosition getStartPosition();

    /**
     * @return the recovery motion.
     */
    public PTP getMotion();

}
