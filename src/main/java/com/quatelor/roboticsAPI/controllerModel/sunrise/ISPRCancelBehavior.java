package com.quatelor.roboticsAPI.controllerModel.sunrise;

/**
 * Common interface for SPR cancel behavior classes which handle cancellation
 * of an SPR runtime.
 * 
 */
public interface ISPRCancelBehavior {
    /**
     * Called to cancel the given runtime; the chosen behavior decides how.
     */
    public void executeCancel(SPRRuntime runtime);
}
