package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.TagBasedConfiguration;

/**
 * Reads the data source entries (<code>&lt;DataSource Name="..." Class="..." /&gt;</code>) of the
 * configuration file.
 */
public class PersistenceConfiguration extends TagBasedConfiguration
{
    /**
     * Creates the configuration of the data sources of the given context.
     * 
     * @param context
     *            the context whose configuration file is read
     */
    public PersistenceConfiguration(RoboticsAPIContext context)
    {
        // The tag name selects which entries of the configuration file are read; changing it
        // changes which data sources are found.
        super("DataSource");
    }
}
