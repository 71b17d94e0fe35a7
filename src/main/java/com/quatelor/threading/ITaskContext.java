package com.quatelor.threading;

/**
 * The context of a task: the objects that belong to the task (its execution service, recorder,
 * ...), looked up by type.
 */
public interface ITaskContext {

    /**
     * @return the task's object registered for the type, or null
     */
    <T> T getTaskSpecific(Class<T> type);
}
