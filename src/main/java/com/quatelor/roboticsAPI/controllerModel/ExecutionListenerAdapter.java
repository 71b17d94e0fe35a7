/*
 * Extend this to override only the execution callbacks of interest; mode changes are ignored
 * otherwise.
 */
package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.roboticsAPI.executionModel.ExecutionMode;

/**
 * Empty implementation of {@link IExecutionListener}.
 */
public class ExecutionListenerAdapter implements IExecutionListener {

    @Override
    public void onExecutionModeChanged(ExecutionMode mode) {
    }
}
