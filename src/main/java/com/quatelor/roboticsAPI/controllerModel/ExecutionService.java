package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.roboticsAPI.commandModel.ICommandExecutionService;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;

/**
 * The service of a controller that executes commands and motions on it.
 */
public abstract class ExecutionService extends ControllerService
        implements ICommandExecutionService, IMotionExecutionService {

    /**
     * Executes the command and returns when it has finished.
     *
     * @see #executeCommand(IControllerCommand, IContainerStateListener)
     */
    public ICommandContainer execute(IControllerCommand command, IContainerStateListener listener) {
        // Delegates to the command execution service method, so subclasses implement only
        // executeCommand.
        return executeCommand(command, listener);
    }

    /**
     * Starts the command and returns at once.
     *
     * @see #beginExecuteCommand(IControllerCommand, IContainerStateListener)
     */
    public ICommandContainer beginExecution(IControllerCommand command, IContainerStateListener listener) {
        // The same delegation for the non-blocking variant; the container comes straight from
        // beginExecuteCommand.
        return beginExecuteCommand(command, listener);
    }
}
