/*
 * Lets a pipe expose and replace its motion control mode through a paired getter and setter.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

public interface IPipeWithControlMode
{
	IMotionControlMode getControlMode();

    void setControlMode(IMotionControlMode controlMode);
}
