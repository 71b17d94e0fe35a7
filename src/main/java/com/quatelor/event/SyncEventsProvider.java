package com.quatelor.event;

import java.util.function.Consumer;

/**
 * Delivers events synchronously: the listeners run on the thread that fires the event, before
 * the call returns.
 *
 * @param <T> the listener type
 */
public class SyncEventsProvider<T> extends ListenerProvider<T> {

    /**
     * Same as callListeners: the listeners run on this thread before it returns.
     */
    public void callListenersSync(final Consumer<? super T> caller) {
        callListeners(caller);
    }
}
