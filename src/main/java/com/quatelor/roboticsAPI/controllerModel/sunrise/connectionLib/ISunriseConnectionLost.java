/*
 * Callback that ConnectionReceiver runs on its own thread once its connection is lost.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

public interface ISunriseConnectionLost {
	void connectionLost();
}
