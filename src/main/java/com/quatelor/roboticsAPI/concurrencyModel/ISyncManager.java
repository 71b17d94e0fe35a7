package com.quatelor.roboticsAPI.concurrencyModel;

/**
 * Manager for critical areas and sync handles
 * 
 * 
 */
public interface ISyncManager
{

    /**
     * Maintains a reference to the sync handle with specified name.
     * 
     * @param syncHandleName name of sync handle
     * @param amountOfThreads count of threads
     * @return {@link SyncHandle}
     */
    public abstract SyncHandle initSyncHandle(String syncHandleName, int amountOfThreads);

    /**
     * Returns the sync handle for specified name.
     * 
     * @param syncHandleName name of sync handle
     * @return {@link SyncHandle}
     */
    public abstract SyncHandle getSyncHandle(String syncHandleName);

    /**
     * Unregisters a previously registered sync handle.
     * 
     * @param syncHandleName name of sync handle
     */
    public abstract void removeSyncHandle(String syncHandleName);

    /**
     * Returns the {@link CriticalArea} with the given name, creating it if it
     * does not exist yet.
     * 
     * @param criticalAreaName
     *            name of the critical area
     * @return {@link CriticalArea}
     */
    public abstract CriticalArea getCriticalArea(String criticalAreaName);

    /**
     * Unregisters the critical area with the given name.
     * 
     * @param criticalAreaName name of critical area     
     * 
     */
    public abstract void removeCriticalArea(String criticalAreaName);

}
