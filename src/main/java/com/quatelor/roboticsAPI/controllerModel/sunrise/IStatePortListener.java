package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.StatePortData;

/**
 * Implementations are registered through IStatePortProvider.addStatePortListener.
 */
public interface IStatePortListener {

    /**
     * This method will be called by the connection, when an state port (SPR) message is received
     * 
     * @param portName the name of the port, that has changed value
     * @param value the new data object
     */
    void onStatePortChangeReceived(String portName, StatePortData value);
}
