package com.quatelor.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs exceptions that end a thread, so that they do not get lost.
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger(UnhandledExceptionHandler.class);

    @Override
    public void uncaughtException(final Thread thread, final Throwable exception) {
        // The exception, passed last without a placeholder, is logged by SLF4J with its stack
        // trace.
        LOG.error("Unhandled exception in thread {}", thread.getName(), exception);
    }
}
