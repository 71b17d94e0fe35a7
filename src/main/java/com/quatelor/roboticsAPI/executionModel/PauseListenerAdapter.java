package com.quatelor.roboticsAPI.executionModel;

import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ResumeMode;

/**
 * Adapter for the IPauseListener interface. Allows to implement only the methods needed
 *
 */
public class PauseListenerAdapter implements IPauseListener {
    
    /**
     * Both callbacks are empty so a subclass overrides only the one it needs; the other stays a
     * no-op.
     */
    @Override
    public void onExecutionPaused(IPausableExecutionService paused) {
    }
    
    @Override
    public void onExecutionResumed(IPausableExecutionService resumed, ResumeMode mode) {
    }
}
