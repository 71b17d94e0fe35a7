package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.IEngine;

/**
 * The engine which holds the configured {@link IDataSource data sources}.
 */
public interface IPersistenceEngine extends IEngine
{
    /**
     * @return the default data source, or <code>null</code> if none is configured
     */
    IDataSource getDefaultDataSource();

    /**
     * Gets the data source with the given name, or the default data source if it has the requested
     * type.
     * 
     * @param sourceinterface
     *            the requested type
     * @param name
     *            the configured name
     * @return the data source
     * @throws IllegalArgumentException
     *             if no such data source exists or it has another type
     */
    <T extends IDataSource> T getDataSource(Class<T> sourceinterface, String name);

    /**
     * Gets the first data source of the requested type, the default data source first.
     * 
     * @param sourceinterface
     *            the requested type
     * @return the data source
     * @throws IllegalArgumentException
     *             if no data source has the requested type
     */
    <T extends IDataSource> T getDataSource(Class<T> sourceinterface);
}
