package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.roboticsAPI.executionModel.ExecutionMode;

/**
 *
 * An interface for execution listener.
 *
 */
public interface IExecutionListener {

    /**
     * This method will be called if the execution mode changes to {@link ExecutionMode#CORRECTION}
     * or to {@link ExecutionMode#PATH_RECOVERY}
     *
     * @param mode
     *            is set to {@link ExecutionMode#CORRECTION} if the path was slightly adapted by a correction strategy.
     *            It is set to {@link ExecutionMode#PATH_RECOVERY} if a recovery strategy was executed and the
     *            original path was deleted.
     */
    void onExecutionModeChanged(ExecutionMode mode);
}
