package com.quatelor.roboticsAPI.controllerModel.recovery;

import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.IMotionContainerListener;

/**
 * Defines a recovery strategy which needs be executed.
 */
public interface IExecutableRecoveryStrategy extends IRecoveryStrategy {

    /**
     * Starts the defined recovery process until the robot is already away from any critical points.
     *
     * @param robot
     *            to be used during recovery.
     * @param listener
     *            to be called back at particular events.
     *
     */
    public IMotionContainer startRecovery(Robot robot, IMotionContainerListener listener);
}
