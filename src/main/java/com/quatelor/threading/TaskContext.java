package com.quatelor.threading;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The task context of the current thread. A thread inherits the context of the thread that
 * creates it; {@link #switchTo(ITaskContext)} changes it until the returned {@link Switch} is
 * closed.
 */
public class TaskContext implements ITaskContext {

    /** The context of threads that belong to no task; it holds no task specific objects. */
    public static final ITaskContext NONE = new TaskContext("NONE");

    /**
     * A new thread takes a copy of its creator's context when the Thread object is constructed,
     * not when it starts. Threads created outside any task see NONE.
     */
    private static final InheritableThreadLocal<ITaskContext> CURRENT = new InheritableThreadLocal<ITaskContext>() {
        @Override
        protected ITaskContext initialValue() {
            return NONE;
        }
    };

    private final String _name;
    /**
     * Concurrent because every thread of the task reads the same context.
     */
    private final Map<Class<?>, Object> _taskSpecifics = new ConcurrentHashMap<Class<?>, Object>();

    public TaskContext(final String name) {
        _name = name;
    }

    /**
     * Registers the task's object for the type, or removes it when the object is null.
     */
    public <T> void setTaskSpecific(final Class<T> type, final T object) {
        // ConcurrentHashMap rejects null values, so null is turned into a removal.
        if (object == null) {
            _taskSpecifics.remove(type);
        } else {
            _taskSpecifics.put(type, object);
        }
    }

    @Override
    public <T> T getTaskSpecific(final Class<T> type) {
        // Returns null for a type with no object registered. A raw-typed registration of an object
        // that is not of the type makes type.cast throw ClassCastException.
        return type.cast(_taskSpecifics.get(type));
    }

    @Override
    public String toString() {
        return _name;
    }

    /**
     * @return the context of the current thread, {@link #NONE} outside a task
     */
    public static ITaskContext get() {
        return CURRENT.get();
    }

    /**
     * @return the context of the current thread
     * @throws IllegalStateException if the thread runs in no task
     */
    public static ITaskContext require() {
        final ITaskContext context = get();
        // Compared by identity: only the NONE instance means no task, and another context named
        // "NONE" passes.
        if (context == NONE) {
            throw new IllegalStateException("Thread " + Thread.currentThread().getName() + " runs in no task context");
        }
        return context;
    }

    /**
     * Makes the given context the current thread's one until the returned switch is closed, which
     * restores the previous context.
     */
    public static Switch switchTo(final ITaskContext context) {
        // The previous context is captured before the new one is set, so close restores exactly
        // it. Nested switches must be closed in reverse order; try-with-resources does this.
        final Switch contextSwitch = new Switch(get());
        CURRENT.set(context);
        return contextSwitch;
    }

    /**
     * A change of the current thread's context; closing it restores the previous context.
     */
    public static final class Switch implements AutoCloseable {

        private final ITaskContext _previous;

        private Switch(final ITaskContext previous) {
            _previous = previous;
        }

        @Override
        public void close() {
            // Restores the saved context even if other switches happened after this one was
            // opened.
            CURRENT.set(_previous);
        }
    }
}
