/*
 * Callback invoked with each message that HandlingWorker takes from its queue.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

public interface IMessageHandler {
	
	void handleMessage(final Message message);
}
