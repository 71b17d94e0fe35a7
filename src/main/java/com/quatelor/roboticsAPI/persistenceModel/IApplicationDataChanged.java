package com.quatelor.roboticsAPI.persistenceModel;

/**
 * Listener informed by an {@link IApplicationDataSource} when its data was loaded or changed.
 */
public interface IApplicationDataChanged
{
    /**
     * Called after the application data was loaded, saved or closed.
     */
    void applicationDataChanged();
}
