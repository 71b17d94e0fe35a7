/*
 * Wraps a non-null action as an instruction bound to a device and its geometry, taking runtime
 * data from the action when it can create its own.
 */
package com.quatelor.roboticsAPI.commandModel;

import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.resource.IResource;

/**
 * Instruction which executes an {@link IAction}
 */
public class ActionInstruction extends Instruction
{

    private final IAction _action;

    public ActionInstruction(IAction action, IResource device, SpatialObject deviceGeometry)
    {
        super(device, deviceGeometry);
        if(action == null)
        {
            throw new IllegalArgumentException("action is null");
        }

        _action = action;
        // Actions that provide runtime data replace the default set by the superclass constructor;
        // other actions keep that default.
        if(_action instanceof IRuntimeDataProvider)
        {
            setRuntimeData(((IRuntimeDataProvider<?>)_action).createRuntimeData());
        }
    }

    public IAction getAction()
    {
        return _action;
    }

	@Override
	public String toString()
	{
		return _action + " on device " + getDevice();
	}
}
