package com.quatelor.roboticsAPI.persistenceModel.processDataModel;

/**
 * An {@link IProcessDataListener} of the system, which stays registered when an application
 * removes its listeners with {@link IProcessData#removeApplicationProcessDataListeners()}.
 */
public interface ISystemProcessDataListener extends IProcessDataListener {
}
