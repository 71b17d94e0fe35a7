/*
 * Checks that TaskContext.switchTo makes a context current until the returned Switch is closed,
 * and that closing it restores the previous context. Nested switches unwind in order. A thread
 * started inside a switch sees the context that was current when it was created.
 */
package com.quatelor.threading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * A switch makes a context current until it is closed; threads inherit the context they are created in.
 */
class TaskContextTest {

    @Test
    void switchRestoresThePreviousContextAndThreadsInheritIt() throws Exception {
        final TaskContext task = new TaskContext("task");
        task.setTaskSpecific(String.class, "service");
        final AtomicReference<ITaskContext> inherited = new AtomicReference<>();

        // Outside any switch, require throws IllegalStateException, while get returns NONE
        // (checked at the end).
        assertThrows(IllegalStateException.class, TaskContext::require);
        try (TaskContext.Switch outer = TaskContext.switchTo(task)) {
            assertEquals("service", TaskContext.require().getTaskSpecific(String.class));
            // The thread is created inside the switch and joined before the check, so inherited
            // holds what it saw.
            final Thread thread = new Thread(() -> inherited.set(TaskContext.get()));
            thread.start();
            thread.join();
            // An inner switch to NONE is undone on close, and task becomes current again until the
            // outer switch closes.
            try (TaskContext.Switch inner = TaskContext.switchTo(TaskContext.NONE)) {
                assertSame(TaskContext.NONE, TaskContext.get());
            }
            assertSame(task, TaskContext.get());
        }
        assertSame(task, inherited.get());
        assertSame(TaskContext.NONE, TaskContext.get());
    }
}
