package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.common.events.IEventListener;

/**
 * Listener for events fired when an execution container is queued for execution.
 * 
 * 
 */
public interface IContainerQueuedListener extends IEventListener {
  
    /**
     * Called when a {@link SunriseMotionContainer} is queued for execution.
     *
     * @param container
     *            the container that is queued for execution
     */
    public void onMotionContainerQueued(SunriseMotionContainer container);
  
    /**
     * Called when a {@link SunriseExecutionContainer} is queued for execution.
     *
     * @param container
     *            the container that is queued for execution
     */
    public void onExecutionContainerQueued(SunriseExecutionContainer container);
  }
