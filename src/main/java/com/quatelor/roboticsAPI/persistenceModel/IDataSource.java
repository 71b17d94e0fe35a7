package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;

/**
 * A source of persistent data. The {@link PersistenceEngine} creates it by class name, hands it the
 * context and the parameters of its configuration entry and opens it.
 */
public interface IDataSource
{
    /**
     * @return the configured name of the data source
     */
    String getName();

    /**
     * @param context
     *            the context to resolve resources with
     */
    void setContext(RoboticsAPIContext context);

    /**
     * @return the context set by {@link #setContext(RoboticsAPIContext)}
     */
    RoboticsAPIContext getContext();

    /**
     * Configures the data source.
     * 
     * @param parameters
     *            the parameters of the configuration entry
     */
    void setParameters(ControllerParameterSet parameters);

    /**
     * Opens the data source and loads its data.
     */
    void open();

    /**
     * Closes the data source and drops its data.
     */
    void close();

    /**
     * @return <code>true</code> if the data source is open
     */
    boolean isOpen();

    /**
     * @return <code>true</code> if the data source cannot be changed
     */
    boolean isReadOnly();

    /**
     * @return <code>true</code> if the last load or save failed
     */
    boolean hasError();

    /**
     * @return the message of the last load or save failure, or <code>null</code>
     */
    String getErrorMessage();
}
