package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;

/**
 * Callback for compound events. The thread that calls onCompoundEvent is chosen by the compound.
 */
public interface ICompoundEventListener {
	/**
	 * A callbackfunction that is triggered when a compound event is fired and
	 * the execution thread is defined by the compound.
	 * 
	 * @param spr
	 *            - SPRRuntime instance, which contains the compound, which
	 *            fires event.
	 * @param compoundMessage
	 *            - Message, which contains the information about the fired
	 *            event.
	 */
	public abstract void onCompoundEvent(SPRRuntime spr, Message compoundMessage);
}
