package com.quatelor.task;

/**
 * A task that the runtime runs: {@link #initialize()}, then {@link #run()}, then
 * {@link #dispose()}.
 */
public interface IRoboticsAPITask {

    /**
     * Each step may throw any exception, checked ones included, for the runtime to handle.
     */
    void initialize() throws Exception;

    void run() throws Exception;

    void dispose() throws Exception;
}
