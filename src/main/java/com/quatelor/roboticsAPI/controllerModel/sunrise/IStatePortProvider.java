package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.StatePortData;

import java.util.Collection;
import java.util.List;

/**
 * Holds state port data published over one connection. The connection feeds it through
 * addStatePortData and removeStatePortData. collectStatePortData keeps only the latest value per
 * port, while getAllStatePortData returns every published entry.
 */
public interface IStatePortProvider {

    /**
     * This method will collect all published state port values and group them.
     * 
     * @return with only the last signals.
     */
    Collection<StatePortData> collectStatePortData();

    /**
     * 
     * @return all published state port data of this connection
     */
    List<StatePortData> getAllStatePortData();

    /**
     * 
     * @param portName
     * @return the most recent state port data of the state port with that
     *         id or null
     */
    StatePortData getStatePortData(String portName);

    /**
     * 
     * @param listener add and register the listener
     */
    void addStatePortListener(IStatePortListener listener);

    /**
     * This method will be called by the sunrise connection when new state ports
     * have been published
     * 
     * @param portName
     * @param value
     */
    void addStatePortData(String portName, StatePortData value);

    /**
     * This method will be called by the sunrise connection when new state ports
     * have been unpublished
     * 
     * @param portName
     * @param value
     */
    void removeStatePortData(String portName, StatePortData value);

    /**
     * 
     * @param listener removes the listener from the reg'ed observers
     */
    void removeStatePortListener(IStatePortListener listener);
}
