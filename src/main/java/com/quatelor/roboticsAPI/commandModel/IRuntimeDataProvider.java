package com.quatelor.roboticsAPI.commandModel;

/**
 * Each {@link IControllerCommand} creates its own {@link ICommandRuntimeData}, due the fact that
 * {@link ICommandRuntimeData} is immutable, the provided method is not allowed to return the same instance for multiple
 * calls.
 */
public interface IRuntimeDataProvider<T extends ICommandRuntimeData>
{

	/**
	 * Return the provided runtime data. The runtime data should be immutable.
	 * 
	 * @return Not {@code null} runtime data object
	 */
	T createRuntimeData();
}
