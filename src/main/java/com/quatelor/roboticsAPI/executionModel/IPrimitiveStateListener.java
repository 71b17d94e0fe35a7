/*
 * Event listener contract that is handed a Primitive together with the execution state it has
 * moved to.
 */
package com.quatelor.roboticsAPI.executionModel;

import com.quatelor.common.events.IEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.Primitive;

public interface IPrimitiveStateListener extends IEventListener
{
    public void onStateChanged(Primitive primitive, ExecutionState state);
}
