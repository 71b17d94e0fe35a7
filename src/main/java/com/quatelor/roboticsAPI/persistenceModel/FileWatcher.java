package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.thread.NamedThreadFactory;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class periodically checks a file for changes. Whenever a change is recognized the registered
 * listener will be triggered.
 * 
 */
public final class FileWatcher implements Runnable {

    /**
     * Default scheduling period in msec.
     */
    private static final long SCHEDULE_PERIOD = 500;
    private static final Logger LOG = LoggerFactory.getLogger(FileWatcher.class);

    private long _timeStamp;
    private final File _file;
    private final ScheduledExecutorService _executor;
    private ScheduledFuture<?> _future;
    private IFileStateListener _listener;
    private final Object _eventLock = new Object();
    /**
     * Guarded by _eventLock; _timeStamp is not locked and is only written by enable and the
     * polling thread.
     */
    private boolean _fireAllowed = true;

    /**
     * Creates the filewatcher and registers the listener for the file.
     * 
     * @param filename
     *            of the file to watch
     * @param listener
     *            the listener
     */
    public FileWatcher(final String filename, final IFileStateListener listener) {
        this(new File(filename), listener, null);
    }

    /**
     * Disables the filewatcher. No events will be triggered as long as the filewatcher is disabled.
     */
    public void disable() {
        synchronized (_eventLock) {
            _fireAllowed = false;
        }
    }

    /**
     * Enables the filewatcher.
     */
    public void enable() {
        // resync the timestamp so that changes made while disabled are not reported
        _timeStamp = _file.lastModified();
        synchronized (_eventLock) {
            _fireAllowed = true;
        }
    }

    /**
     * Creates the filewatcher and registers the listener for the file. A new thread will be
     * created.
     * 
     * @param file
     *            the file to watch
     * @param listener
     *            the listener
     */
    public FileWatcher(final File file, final IFileStateListener listener) {
        this(file, listener, null);
    }

    /**
     * Creates the filewatcher and registers the listener. If no scheduled executor service is
     * passed in, a private one is created. This can be used for creating several filewatcher
     * instances without spawning a new thread each.
     * 
     * @param file
     *            the file to watch
     * @param listener
     *            the listener
     * @param executor
     *            the scheduledexecuterservice (optional)
     */
    public FileWatcher(final File file, final IFileStateListener listener,
            final ScheduledExecutorService executor) {
        if (file == null) {
            throw new IllegalArgumentException("file is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        _file = file;
        _listener = listener;
        // File.lastModified returns 0 for a missing file, which checkForUpdate reads as "does not
        // exist".
        _timeStamp = _file.lastModified();

        final boolean isPrivateExecutor = executor == null;
        if (isPrivateExecutor) {
            _executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(
                    "FileWatcher for " + _file.getName(), true));
        } else {
            _executor = executor;
        }

        final ScheduledFuture<?> scheduledFuture = _executor.scheduleWithFixedDelay(this, SCHEDULE_PERIOD,
                SCHEDULE_PERIOD, TimeUnit.MILLISECONDS);

        // The future is kept only for a shared executor; dispose uses this to decide between
        // cancelling this one task and shutting down the private executor.
        if (!isPrivateExecutor) {
            _future = scheduledFuture;
        }
    }

    /**
     * Stops the timer.
     */
    public synchronized void dispose() {
        disable();

        if (_future != null) {
            _future.cancel(true);
        } else {
            _executor.shutdownNow();
        }
    }

    @Override
    public void run() {
        try {
            checkForUpdate();
        } catch (final RuntimeException ex) {
            LOG.warn("Error while watching for file changes on {}", _file.getName(), ex);
        }
    }

    /**
     * Checks, if the timestamp of the file has changed. If yes, the listener will be notified.
     */
    private void checkForUpdate() {
        try {
            final long tempTimeStamp = _file.lastModified();
            if (_timeStamp != tempTimeStamp) {
                final FileWatchState newState;
                // A timestamp of 0 means the file is gone, and a previous 0 means it has just
                // appeared.
                if (tempTimeStamp == 0) {
                    newState = FileWatchState.Deleted;
                } else if (_timeStamp == 0) {
                    newState = FileWatchState.Created;
                } else {
                    newState = FileWatchState.Changed;
                }
                boolean fireAllowed = true;
                synchronized (_eventLock) {
                    // The flag is copied under the lock and the listener is called outside it, so
                    // a slow listener cannot block disable or enable.
                    fireAllowed = _fireAllowed;
                }
                if (fireAllowed) {
                    // The timestamp only advances when an event fires, but enable resyncs it, so
                    // suppressed changes are not replayed later.
                    _timeStamp = tempTimeStamp;
                    _listener.fileStateChanged(newState);
                }
            }
        } catch (final Exception e) {
            LOG.error("Filewatcher catched Exception: {}", e);
        }
    }
}
