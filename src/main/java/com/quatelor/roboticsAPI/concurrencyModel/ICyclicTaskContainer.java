package com.quatelor.roboticsAPI.concurrencyModel;

/**
 * Interface that represents a burst of cyclic tasks and allows to cancel them.
 * 
 * 
 */
public interface ICyclicTaskContainer
{

    /**
     * Indicates whether the {@link CyclicTask}s are active.
     * 
     * @return boolean
     */
    public boolean isActive();

    /**
     * Cancels the cycling workers. The worker thread is interrupted and joined
     * and then {@link CyclicTask#onCancel()} is triggered for each task.
     */
    public void cancel();

    /**
     * Returns the last duration of all tasks cycles combined.
     * 
     * @return the combined last cycle duration of all tasks
     */
    public double getLastDurationMillis();
}
