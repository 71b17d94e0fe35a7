package com.quatelor.roboticsAPI.params;

import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

/**
 * Parameter which provides the reference to the motion control model, which is used to command the robot.
 */
public final class ControlModeParameter extends AbstractParameter<IMotionControlMode>
{

    /**
     * Constructs the parameter.
     * 
     * @param mode
     *            The mode to use to command the robot.
     */
    public ControlModeParameter(IMotionControlMode mode)
    {
        // The mode is stored without any check; RobotParameterSet.getMode reads it back via
        // value().
        super(mode);
    }
}
