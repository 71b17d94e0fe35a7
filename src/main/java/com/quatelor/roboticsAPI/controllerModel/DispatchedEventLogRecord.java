package com.quatelor.roboticsAPI.controllerModel;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A log record of a dispatched event from an eventlogger.
 *
 */
public class DispatchedEventLogRecord extends LogRecord {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /** The event data. */
    private DispatchedEventData _eventData;

    /**
     * Creates a new {@link DispatchedEventLogRecord}.
     *
     * @param eventData
     *         the event data
     */
    public DispatchedEventLogRecord(final DispatchedEventData eventData) {
        // A null event falls back to INFO, which keeps convertToLogLevel from being called with
        // null.
        super(eventData != null ? convertToLogLevel(eventData.getEventState()) : Level.INFO, "");
        setEventData(eventData);
    }

    /**
     * Converts the given {@link DispatchedEventState} to a java.util.logging log level.
     *
     * @param state
     *         the state to convert
     * @return the converted log level
     */
    private static Level convertToLogLevel(final DispatchedEventState state) {
        // Any state other than ERROR and WARNING is logged as INFO.
        switch (state) {
            case ERROR:
                return Level.SEVERE;

            case WARNING:
                return Level.WARNING;

            default:
                return Level.INFO;
        }
    }

    /**
     * @return the event data
     */
    public DispatchedEventData getEventData() {
        return _eventData;
    }

    /**
     * Sets the event data for this {@link DispatchedEventLogRecord}.
     *
     * @param eventData
     *         the event data to set
     */
    private void setEventData(final DispatchedEventData eventData) {
        this._eventData = eventData;
    }
}
