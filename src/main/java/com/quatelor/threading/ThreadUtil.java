package com.quatelor.threading;

import java.util.concurrent.TimeUnit;

/**
 * Sleeping without checked exceptions, and the thread group for long-living threads.
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    /**
     * Sleeps the given milliseconds; an interrupt is rethrown as {@link ThreadInterruptedException}.
     */
    public static void milliSleep(final long millis) {
        // toNanos saturates at Long.MAX_VALUE instead of overflowing for very large values.
        nanoSleep(TimeUnit.MILLISECONDS.toNanos(millis));
    }

    /**
     * Sleeps the given nanoseconds; an interrupt is rethrown as {@link ThreadInterruptedException}.
     */
    public static void nanoSleep(final long nanos) {
        try {
            // A zero or negative duration returns at once without sleeping.
            TimeUnit.NANOSECONDS.sleep(nanos);
        } catch (final InterruptedException e) {
            // interruptAndThrow never returns, so no throw is needed here.
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }

    /**
     * The group of the program's main thread (the child of the system group), so that threads
     * created from a task's thread do not belong to the task's group.
     */
    public static ThreadGroup getMainThreadGroup() {
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        // Climbs while the parent still has a parent. With system > main > task it stops at main,
        // and a thread in the system group gets the system group itself.
        while (group.getParent() != null && group.getParent().getParent() != null) {
            group = group.getParent();
        }
        return group;
    }
}
