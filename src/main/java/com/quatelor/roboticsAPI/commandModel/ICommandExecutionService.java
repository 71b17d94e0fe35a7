package com.quatelor.roboticsAPI.commandModel;

import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;
import com.quatelor.roboticsAPI.executionModel.IExecutionService;

/**
 * Provides a service to synchronously and asynchronously execute commands on the controller side.
 */
public interface ICommandExecutionService extends IExecutionService
{

	/**
	 * Synchronously executes a command instance on the controller side.
	 * 
	 * @param controllerCommand
	 *            the command instance.
	 * @param containerListener
	 *            status and state change listener for container related events. May be null.
	 * @return the command container instance with the current state.
	 */
	ICommandContainer executeCommand(IControllerCommand controllerCommand, IContainerStateListener containerListener);


	/**
	 * Begins the asynchronous execution of a command on the controller side.
	 * <p>
	 * After this call, the caller can interact with the container instance, which represents the container on the
	 * <b>controller side</b>. For example the caller can wait for a status change of the container and perform some
	 * actions.
	 * </p>
	 * <p>
	 * <b>Important:</b> The execution must be ended with the method <code>endExecution</code>, so that the actual
	 * execution on the controller side is in fact finished.
	 * </p>
	 * 
	 * @param controllerCommand
	 *            the command instance.
	 * @param containerListener
	 *            listener for status change events on the container.
	 * @throws IllegalStateException
	 *             if the command could not be sent to the controller side for some reason.
	 * @return the command container instance with the current state.
	 */
	ICommandContainer beginExecuteCommand(IControllerCommand controllerCommand,
		IContainerStateListener containerListener);
}
