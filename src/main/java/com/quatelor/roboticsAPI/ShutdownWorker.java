/*
 * Keeps the open contexts and, as a JVM shutdown hook registered on construction, disposes each
 * one still listed when the JVM exits.
 */
package com.quatelor.roboticsAPI;

import com.quatelor.threading.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

final class ShutdownWorker extends Thread {
    private static final int MAX_OPEN_CONTEXT_COUNT = 50;
    private final List<RoboticsAPIContext> _contexts = new ArrayList<>();

    ShutdownWorker() {
        super(ThreadUtil.getMainThreadGroup(), "RoboticsAPIContext Shutdown Worker");
        Runtime.getRuntime().addShutdownHook(this);
    }

    @Override
    public synchronized void run() {
        // Iterates a snapshot, so the loop is not disturbed if the list changes while contexts are
        // disposed.
        for (final RoboticsAPIContext context : this._contexts.toArray(new RoboticsAPIContext[this._contexts.size()])) {
            context.dispose();
        }
        this._contexts.clear();
    }

    synchronized void add(final RoboticsAPIContext context) {
        // An add is rejected only when the list already holds more than 50 contexts, for example
        // with 51 listed.
        if (this._contexts.size() > 50) {
            throw new IllegalStateException(
                    "More than 50 open context objects found. The current context creation is rejected. Try to dispose your other context objects!");
        }
        this._contexts.add(context);
    }

    synchronized void remove(final RoboticsAPIContext context) {
        this._contexts.remove(context);
    }
}
