package com.quatelor.common.events;

import com.quatelor.event.ListenerProvider;
import com.quatelor.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delivers events to its listeners, either on the calling thread or on an event worker.
 *
 * @param <T> the listener type
 */
public class EventProvider<T> extends ListenerProvider<T> {

    private static final Logger LOG = LoggerFactory.getLogger(EventProvider.class);

    /**
     * Volatile so that a worker from setEventWorker is used by later events on any thread.
     */
    private volatile ExecutorService _eventWorker;
    private final boolean _ownsEventWorker;
    /**
     * Kept apart from _eventWorker so that dispose shuts down the own worker even after
     * setEventWorker replaced it.
     */
    private final ExecutorService _ownEventWorker;

    /**
     * @param eventWorker
     *            the worker for asynchronous events; without one (null) they are delivered on the
     *            calling thread
     */
    public EventProvider(final ExecutorService eventWorker) {
        _eventWorker = eventWorker;
        _ownsEventWorker = false;
        _ownEventWorker = null;
    }

    /**
     * Creates the provider with its own event worker thread of the given name.
     */
    public EventProvider(final String name) {
        _ownEventWorker = Executors.newSingleThreadExecutor(new NamedThreadFactory(name, true));
        _eventWorker = _ownEventWorker;
        _ownsEventWorker = true;
    }

    public void setEventWorker(final ExecutorService eventWorker) {
        _eventWorker = eventWorker;
    }

    public void callListenersSync(final IEventCaller<T> caller) {
        callListeners(caller::callFor);
    }

    /**
     * Queues the event for the event worker; without a worker it is delivered at once.
     */
    public void callListenersAsync(final IEventCaller<T> caller) {
        // Read once, so a concurrent setEventWorker cannot make the null check and execute see
        // different workers.
        final ExecutorService eventWorker = _eventWorker;
        if (eventWorker == null) {
            callListenersSync(caller);
            return;
        }
        try {
            eventWorker.execute(() -> callListenersSync(caller));
        } catch (final RejectedExecutionException e) {
            // Events after shutdown are lost, logged only at debug level.
            LOG.debug("Event dropped, the event worker of {} is shut down", this);
        }
    }

    /**
     * Shuts the provider's own event worker down; a worker given from outside is left running.
     */
    public void dispose() {
        if (_ownsEventWorker) {
            _ownEventWorker.shutdown();
        }
    }
}
