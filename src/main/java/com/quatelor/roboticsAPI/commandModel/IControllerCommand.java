package com.quatelor.roboticsAPI.commandModel;

/**
 * Marks this instance as a controller command.
 * <p>
 * A controller command is a command that can be executed on the controller side.
 * </p>
 * <p>
 * Normally, a controller command has a corresponding controller command counterpart with no event registration behavior
 * on the controller.
 * </p>
 */
public interface IControllerCommand
{

	/**
	 * Returns the runtime information for the controller execution engine side.
	 * 
	 * @return runtime information for controller side.
	 */
	ICommandRuntimeData getRuntimeData();
}
