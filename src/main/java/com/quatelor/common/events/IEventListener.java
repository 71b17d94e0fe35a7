package com.quatelor.common.events;

/**
 * Marks a listener of events delivered by an {@link EventProvider}.
 */
public interface IEventListener {
}
