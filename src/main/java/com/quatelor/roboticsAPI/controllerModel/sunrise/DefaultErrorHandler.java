/*
 * Package-private fallback error handler that never inspects the failure it is given and always
 * ends the application.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.motionModel.ErrorHandlingAction;
import com.quatelor.roboticsAPI.motionModel.IErrorHandler;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;

import java.util.List;

/**
 * Default implementation of the IErrorHandler interface.
 *
 *
 */
class DefaultErrorHandler implements IErrorHandler {
  
    @Override
    public ErrorHandlingAction handleError(Device failedDevice, IMotionContainer failedMotion, List<IMotionContainer> causingMotions) {
        // The device and both motion arguments are unused, so this result is the same for any
        // input, including null arguments.
        return ErrorHandlingAction.EndApplication;
    }
}
