package com.quatelor.event;

import com.quatelor.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delivers events asynchronously on its own worker thread, one event after the other in the order
 * they were fired.
 *
 * @param <T> the listener type
 */
public class AsyncEventProvider<T> {

    private static final Logger LOG = LoggerFactory.getLogger(AsyncEventProvider.class);

    private final ListenerProvider<T> _listenerProvider;
    private final ExecutorService _worker;
    /**
     * Set by the thread factory when the executor creates its thread; null until the first event
     * is queued.
     */
    private volatile Thread _workerThread;

    public AsyncEventProvider(final String name) {
        this(new ListenerProvider<T>(), name);
    }

    /**
     * @param listenerProvider
     *            the listeners to call
     * @param name
     *            name of the worker thread
     */
    public AsyncEventProvider(final ListenerProvider<T> listenerProvider, final String name) {
        final NamedThreadFactory threadFactory = new NamedThreadFactory(name, true);
        _listenerProvider = listenerProvider;
        // The factory records every thread it makes, so a replacement thread also counts as the
        // worker thread.
        _worker = Executors.newSingleThreadExecutor(runnable -> _workerThread = threadFactory.newThread(runnable));
    }

    public ListenerProvider<T> getListenerProvider() {
        return _listenerProvider;
    }

    public void addListener(final T listener) {
        _listenerProvider.addListener(listener);
    }

    public void removeListener(final T listener) {
        _listenerProvider.removeListener(listener);
    }

    /**
     * Queues the event for the worker thread and returns at once. After {@link #dispose()} the
     * event is dropped.
     */
    public void callListenersAsync(final Consumer<? super T> caller) {
        try {
            // The single thread runs queued events one at a time, in the order they were queued.
            _worker.execute(() -> _listenerProvider.callListeners(caller));
        } catch (final RejectedExecutionException e) {
            LOG.debug("Event dropped, {} is disposed", this);
        }
    }

    /**
     * @return whether the current thread is the worker thread that delivers the events
     */
    protected boolean isWorkerThread() {
        // False before the worker thread exists, since the current thread is never null.
        return Thread.currentThread() == _workerThread;
    }

    /**
     * Stops the worker thread after the events queued so far are delivered.
     */
    public void dispose() {
        // Events already queued still run; events queued later are rejected and dropped in
        // callListenersAsync.
        _worker.shutdown();
    }
}
