package com.quatelor.roboticsAPI.commandModel;

import com.quatelor.roboticsAPI.params.IParameterSet;

/**
 * Provides the basic description of the params used by an Action
 * 
 */
public interface IAction
{

	/**
	 * Retrieves the {@link IParameterSet} currently assigned to this {@link IAction}.
	 * 
	 * @return the {@code IParameterSet}.
	 */
	public IParameterSet getParams();
}
