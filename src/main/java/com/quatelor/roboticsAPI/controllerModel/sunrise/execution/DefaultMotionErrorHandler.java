/*
 * Fallback motion error handler that answers every execution error and every maintaining error
 * with END_APPLICATION. It ignores the failed or last command, the list of canceled commands and
 * the error message.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.ErrorHandlingAction;
import com.quatelor.roboticsAPI.motionModel.IMotionErrorHandler;

import java.util.List;

class DefaultMotionErrorHandler implements IMotionErrorHandler
{
    @Override
    public ErrorHandlingAction handleExecutionError(final IMotionContainer failedCommand,
            final List<IMotionContainer> canceledCommands)
    {
        // The result does not depend on the arguments, so any execution error ends the
        // application.
        return ErrorHandlingAction.END_APPLICATION;
    }

    @Override
    public ErrorHandlingAction handleMaintainingError(final IMotionContainer lastCommand,
            final List<IMotionContainer> canceledCommands, final String errorMessage)
    {
        return ErrorHandlingAction.END_APPLICATION;
    }
}
