package com.quatelor.event;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the listeners of one kind of event and calls them in the order of their registration.
 *
 * @param <T> the listener type
 */
public class ListenerProvider<T> {

    private static final Logger LOG = LoggerFactory.getLogger(ListenerProvider.class);

    /**
     * Iteration runs over a snapshot, so a listener may add or remove listeners while it is being
     * called.
     */
    private final CopyOnWriteArrayList<T> _listeners = new CopyOnWriteArrayList<T>();

    /**
     * Adds the listener; a listener that is already registered is not added twice.
     */
    public void addListener(final T listener) {
        _listeners.addIfAbsent(listener);
    }

    public void removeListener(final T listener) {
        _listeners.remove(listener);
    }

    /**
     * Calls every listener on the current thread. An exception of one listener is logged and does
     * not keep the others from being called.
     */
    public void callListeners(final Consumer<? super T> caller) {
        for (final T listener : _listeners) {
            try {
                caller.accept(listener);
            } catch (final RuntimeException e) {
                LOG.error("Listener {} failed", listener, e);
            }
        }
    }
}
