package com.quatelor.roboticsAPI.executionModel;

import com.quatelor.roboticsAPI.controllerModel.IExecutionListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.IContainerQueuedListener;

/**
 * The common part of the services executing commands and motions: the execution mode, the
 * listeners and cancelling.
 */
public interface IExecutionService
{
    ExecutionMode getExecutionMode();

    void setExecutionMode(ExecutionMode mode);

    void addExecutionListener(IExecutionListener listener);

    void removeExecutionListener(IExecutionListener listener);

    void addContainerQueuedListener(IContainerQueuedListener listener);

    void removeContainerQueuedListener(IContainerQueuedListener listener);

    /**
     * Cancels everything executing or queued on the controller.
     */
    void cancelAll();

    /**
     * Cancels everything executing or queued for the named device.
     */
    void cancelAllOn(String deviceName);
}
