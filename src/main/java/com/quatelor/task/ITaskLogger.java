package com.quatelor.task;

/**
 * The log of a task, given to the task by the runtime.
 */
public interface ITaskLogger {

    /**
     * The only log level this interface offers.
     */
    void info(String message);
}
