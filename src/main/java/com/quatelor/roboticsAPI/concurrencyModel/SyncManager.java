/*
 * Keeps named sync handles and critical areas so threads can share them by name. A sync handle
 * must be created with initSyncHandle, a taken name is refused, and getSyncHandle fails for a name
 * that is not registered. Critical areas are created lazily on the first getCriticalArea for a
 * name, and a lock guards that creation so each name maps to a single instance. Removing a name
 * only drops the map entry, so objects already handed out stay usable by whoever holds them.
 */
package com.quatelor.roboticsAPI.concurrencyModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registrar for critical areas and sync handles, looked up by name.
 * 
 * 
 */
public final class SyncManager implements ISyncManager
{
    private static final String ILLEGALARGUMENT_EX_INFO_EMPTYNAME = "name may not be null or empty";

    private final Lock _criticalAreaLock = new ReentrantLock(true);
    private final Map<String, CriticalArea> _criticalAreas = new ConcurrentHashMap<String, CriticalArea>();
    /**
     * Plain HashMap for sync handles; lookups in both maps run without a lock.
     */
    private final Map<String, SyncHandle> _syncHandles = new HashMap<String, SyncHandle>();

    @Override
    public SyncHandle initSyncHandle(String syncHandleName, int amountOfThreads)
    {
        if (syncHandleName == null || "".equals(syncHandleName))
        {
            throw new IllegalArgumentException(ILLEGALARGUMENT_EX_INFO_EMPTYNAME);
        }
        // A name stays taken until removeSyncHandle is called for it.
        if (_syncHandles.containsKey(syncHandleName))
        {
            throw new IllegalStateException("sync handle with same name already in use. Call removeSyncHandle first: "
                    + syncHandleName);
        }

        // amountOfThreads becomes the CyclicBarrier party count, so a count below 1 is rejected by
        // CyclicBarrier with IllegalArgumentException.
        SyncHandle handle = new SyncHandle(syncHandleName, amountOfThreads);
        _syncHandles.put(syncHandleName, handle);
        return handle;
    }

    @Override
    public SyncHandle getSyncHandle(String syncHandleName)
    {
        SyncHandle handle = _syncHandles.get(syncHandleName);
        // A null or empty name finds no entry and lands here as well.
        if (handle == null) { throw new IllegalArgumentException("No sync handle with given name '" + syncHandleName
                + "' was initialized. Call initSyncHandle first."); }

        return handle;
    }

    @Override
    public void removeSyncHandle(String syncHandleName)
    {
        if (syncHandleName == null || "".equals(syncHandleName))
        {
            throw new IllegalArgumentException(ILLEGALARGUMENT_EX_INFO_EMPTYNAME);
        }

        // Removing an unknown name does nothing.
        _syncHandles.remove(syncHandleName);
    }

    @Override
    public CriticalArea getCriticalArea(String criticalAreaName)
    {
        if (criticalAreaName == null || "".equals(criticalAreaName))
        {
            throw new IllegalArgumentException(ILLEGALARGUMENT_EX_INFO_EMPTYNAME);
        }

        // The first lookup runs without the lock; the second lookup under the lock makes two
        // threads racing for a new name receive the same instance.
        CriticalArea area = _criticalAreas.get(criticalAreaName);
        if (area == null)
        {
            _criticalAreaLock.lock();
            try
            {
                area = _criticalAreas.get(criticalAreaName);
                if (area == null)
                {
                    area = new CriticalArea(criticalAreaName);
                    _criticalAreas.put(criticalAreaName, area);
                }
            }
            finally
            {
                _criticalAreaLock.unlock();
            }
        }
        return area;
    }

    @Override
    public void removeCriticalArea(String criticalAreaName)
    {
        if (criticalAreaName == null || "".equals(criticalAreaName))
        {
            throw new IllegalArgumentException(ILLEGALARGUMENT_EX_INFO_EMPTYNAME);
        }

        // A later getCriticalArea for this name creates a new area with its own lock, which does
        // not exclude threads still holding the old one.
        _criticalAreas.remove(criticalAreaName);
        
    }

}
