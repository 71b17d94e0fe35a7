/*
 * Answers every motion error, whether raised while executing a container or while maintaining
 * after the last one, with the single ErrorHandlingAction fixed at construction. The failed or
 * last container, the canceled containers and the error message never influence the result.
 */
package com.quatelor.motion.execution.internal;

import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.ErrorHandlingAction;
import com.quatelor.roboticsAPI.motionModel.IMotionErrorHandler;

import java.util.List;

public class DefaultMotionErrorHandler implements IMotionErrorHandler {

    private final ErrorHandlingAction _action;


    public DefaultMotionErrorHandler(final ErrorHandlingAction action) {
        _action = action;
    }


    @Override
    public ErrorHandlingAction handleExecutionError(final IMotionContainer failedContainer, final List<IMotionContainer> canceledContainers) {
        return _action;
    }


    @Override
    public ErrorHandlingAction handleMaintainingError(
            final IMotionContainer lastContainer, final List<IMotionContainer> canceledContainers, final String errorMessage) {
        return _action;
    }

}
