/*
 * Callbacks that an SPR runtime uses to report to the executor running it: a finished runtime, a
 * switch to maintaining, and an upcoming state change. The interface also exposes the executor's
 * listener worker, its connection and its execution mode.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.executionModel.ExecutionMode;

import java.util.concurrent.ExecutorService;

/**
 * Interface for executing commands via the Sunrise controller.
 * 
 * 
 */
public interface ISunriseCommandExecutor {
    public void removeFinishedSPRRuntime(SPRRuntime sprRuntime);

    public void sprStateChangeToMaintaining(SPRRuntime sprRuntime);

    public void beforePossibleStateChange(SPRRuntime sprRuntime, SPRState oldState, SPRState newState);

    public ExecutorService getSprListenerWorker();
  
    public SunriseConnection getConnection();
  
    public ExecutionMode getExecutionMode();
}
