/*
 * Callback contract for being told when an execution container or a motion container has been
 * queued.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.motionModel.IMotionContainer;

public interface IContainerQueuedListener
{
    void onExecutionContainerQueued(final SunriseExecutionContainer container);

    void onMotionContainerQueued(final IMotionContainer container);
}
