package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.commandModel.IAction;

/**
 * Interface used to define jogging motions.
 */
public interface IJoggingMotion extends IMotion, IAction {
}
