package com.quatelor.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates threads named after their purpose ("name-1", "name-2", ...), so that they can be told
 * apart in logs and thread dumps.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final ThreadGroup _group;
    private final String _name;
    private final boolean _daemon;
    private final int _priority;
    private final Thread.UncaughtExceptionHandler _exceptionHandler;
    /**
     * Counts the threads created. incrementAndGet makes the first thread "-1" and keeps names
     * unique when threads are created concurrently.
     */
    private final AtomicInteger _count = new AtomicInteger();

    public NamedThreadFactory(final String name) {
        this(name, false);
    }

    public NamedThreadFactory(final String name, final boolean daemon) {
        // Uses the creating thread's group and normal priority, and sets no handler of its own.
        this(Thread.currentThread().getThreadGroup(), name, daemon, Thread.NORM_PRIORITY, null);
    }

    /**
     * @param exceptionHandler
     *            handler of the created threads, or null for the default one
     */
    public NamedThreadFactory(final ThreadGroup group, final String name, final boolean daemon, final int priority,
            final Thread.UncaughtExceptionHandler exceptionHandler) {
        _group = group;
        _name = name;
        _daemon = daemon;
        _priority = priority;
        _exceptionHandler = exceptionHandler;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        final Thread thread = new Thread(_group, runnable, _name + "-" + _count.incrementAndGet());
        thread.setDaemon(_daemon);
        // Java caps the priority at the maximum priority of the thread's group.
        thread.setPriority(_priority);
        // With no handler set, an uncaught exception goes to the group's handling, as for any Java
        // thread.
        if (_exceptionHandler != null) {
            thread.setUncaughtExceptionHandler(_exceptionHandler);
        }
        return thread;
    }
}
