package com.quatelor.roboticsAPI.persistenceModel;

/**
 * Listener of a {@link FileWatcher}.
 */
public interface IFileStateListener
{
    /**
     * Called when the watched file was created, changed or deleted.
     * 
     * @param state
     *            the change
     */
    void fileStateChanged(FileWatchState state);
}
