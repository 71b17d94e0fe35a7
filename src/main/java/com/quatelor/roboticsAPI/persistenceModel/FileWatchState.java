package com.quatelor.roboticsAPI.persistenceModel;

/**
 * The changes of a watched file reported by the {@link FileWatcher}.
 */
public enum FileWatchState
{
    /** The file appeared. */
    Created,
    /** The file was modified. */
    Changed,
    /** The file disappeared. */
    Deleted
}
