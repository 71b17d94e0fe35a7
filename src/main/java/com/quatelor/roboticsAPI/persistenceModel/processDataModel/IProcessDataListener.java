package com.quatelor.roboticsAPI.persistenceModel.processDataModel;

/**
 * Listener informed when a process data object changes.
 */
public interface IProcessDataListener {

    /**
     * Called after the value or another property of the process data changed.
     * 
     * @param processData
     *            the changed process data
     */
    void onProcessDataValueChanged(IProcessData processData);
}
