package com.quatelor.roboticsAPI.concurrencyModel;

import java.util.concurrent.Semaphore;

/**
 * Provides the functionality to execute given tasks in parallel and synchronize them if required.
 * 
 */
public final class ParallelTasks
{
    private ParallelTasks()
    {
        // === is a utility class
    }

    /**
     * Executes the given runnables in parallel.
     * 
     * @param tasks tasks to execute
     */
    public static void doParallel(Runnable... tasks)
    {
        // A null array throws NullPointerException here; an empty array does nothing.
        ParallelTask[] tmpTasks = new ParallelTask[tasks.length];
        for (int i = 0; i < tasks.length; i++)
        {
            // Existing ParallelTask instances are reused so their priority and start option apply;
            // others get priority 5.
            if (tasks[i] instanceof ParallelTask)
            {
                tmpTasks[i] = (ParallelTask) tasks[i];
            }
            else if (tasks[i] == null) { throw new IllegalArgumentException("a task is null"); }
            else
            {
                final Runnable runnable = tasks[i];
                tmpTasks[i] = new ParallelTask()
                {
                    @Override
                    public void run()
                    {
                        runnable.run();
                    }

                };
            }

        }

        doParallel(tmpTasks);
    }

    /**
     * Executes given tasks in parallel.
     * 
     * @param tasks tasks to execute
     */
    public static void doParallel(ParallelTask... tasks)
    {
        doParallel(ParallelTaskStatementBehavior.Blocking, tasks);

    }

    /**
     * Executes given tasks in parallel and, if the behavior is blocking, awaits
     * termination of the parallel tasks.
     * 
     * @param statementBehavior
     *            behavior of the statement
     * @param tasks
     *            tasks to execute
     */
    public static void doParallel(ParallelTaskStatementBehavior statementBehavior, ParallelTask... tasks)
    {
        for (ParallelTask task : tasks)
        {
            // All elements are checked before any thread is spawned, so one null starts none of
            // the tasks.
            if (task == null) { throw new IllegalArgumentException("a task is null"); }
        }

        // Starts with zero permits so tasks without startImmediately block until every task has
        // been spawned.
        Semaphore runLock = new Semaphore(0);
        for (ParallelTask task : tasks)
        {
            task.spawn(runLock);
        }

        // prevent deadlock situations where parralel task waits for acquiring
        // the lock
        runLock.release(tasks.length);

        if (statementBehavior == ParallelTaskStatementBehavior.Blocking)
        {
            // Waits in array order; the total time is set by the slowest task.
            for (int i = 0; i < tasks.length; i++)
            {
                tasks[i].waitForFinished();
            }
        }
    }
}
