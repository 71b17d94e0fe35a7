package com.quatelor.roboticsAPI.executionModel;

import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ResumeMode;

/**
 * Notified when an {@link IPausableExecutionService} has paused or resumed.
 */
public interface IPauseListener
{
    void onExecutionPaused(IPausableExecutionService service);

    void onExecutionResumed(IPausableExecutionService service, ResumeMode mode);
}
