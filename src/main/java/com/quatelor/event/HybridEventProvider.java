package com.quatelor.event;

import java.util.function.Consumer;

/**
 * Delivers events on its worker thread like {@link AsyncEventProvider}, but an event fired by a
 * listener on that thread is delivered at once, before the current event's delivery goes on.
 *
 * @param <T> the listener type
 */
public class HybridEventProvider<T> extends AsyncEventProvider<T> {

    public HybridEventProvider(final String name) {
        super(name);
    }

    public void callListenersHybrid(final Consumer<? super T> caller) {
        // Delivered inline rather than queued behind the current event, which would only run once
        // that event is done.
        if (isWorkerThread()) {
            getListenerProvider().callListeners(caller);
        } else {
            callListenersAsync(caller);
        }
    }
}
