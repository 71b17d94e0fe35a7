package com.quatelor.common.events;

/**
 * Calls the event's method on one listener.
 *
 * @param <T> the listener type
 */
public interface IEventCaller<T> {

    /**
     * Called once per listener, in registration order, on the delivering thread.
     */
    void callFor(T listener);
}
