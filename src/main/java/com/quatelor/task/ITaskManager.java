package com.quatelor.task;

/**
 * Gives a task access to the functions that other running tasks offer.
 */
public interface ITaskManager {

    /**
     * @return the implementation of the task function interface
     */
    Object getTaskFunction(Class<?> type);
}
