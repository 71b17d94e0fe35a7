package com.quatelor.roboticsAPI.executionModel;

import com.quatelor.roboticsAPI.controllerModel.recovery.IRecovery;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ResumeMode;

import java.util.concurrent.TimeUnit;

/**
 * An execution service that can be paused and resumed.
 */
public interface IPausableExecutionService
{
    /**
     * The pause states of the service.
     */
    enum State
    {
        RUNNING, PAUSING, PAUSED, RESUMING, DISPOSING
    }

    State getState();

    void startPause();

    /**
     * Resumes a paused execution.
     *
     * @return false if the service was not paused or could not be resumed
     */
    boolean resumeExecution(ResumeMode mode);

    /**
     * Ends the pause without resuming the paused motions.
     */
    void cancelPause();

    /**
     * This call waits without a time limit. The timed variant returns false instead of waiting on.
     */
    void waitForResumed();

    /**
     * @return false if the service was not resumed within the given time
     */
    boolean waitForResumed(long timeout, TimeUnit unit);

    void addPauseListener(IPauseListener listener);

    void removePauseListener(IPauseListener listener);

    IRecovery getRecovery();
}
