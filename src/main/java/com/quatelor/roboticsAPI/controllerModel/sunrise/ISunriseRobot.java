/*
 * Declares what a connected robot offers: configuring it with an active device and an external TCP
 * load, and naming its validator module, its observer and the pipe for a control mode.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

/**
 * Defines a connected Sunrise robot.
 *
 * @see SunriseRobot
 */
public interface ISunriseRobot {

  void configure(ActiveDevice activeDevice, LoadData externalTcpLoad);

  String getValidatorModuleName();

  String getObserverName();

  String getPipeName(IMotionControlMode controlMode);

}
