package com.quatelor.roboticsAPI.concurrencyModel;

import com.quatelor.common.UnhandledExceptionHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A parallel task is a wrapper for a {@link Runnable} and will be executed asynchronously in 
 * given priority.
 * 
 */
public abstract class ParallelTask implements Runnable
{

    private int _priority;
    private boolean _startImmediately;
    /**
     * Released by the worker thread as soon as it runs; spawn waits on it so that the thread has
     * started before spawn returns.
     */
    private final CountDownLatch _taskStartBlocker = new CountDownLatch(1);
    private Thread _workerThread;

    /**
     * Instantiates a {@link ParallelTask} with default priority.
     */
    protected ParallelTask()
    {
        this(5, false);
    }

    /**
     * Instantiates a {@link ParallelTask} with specified priority.
     * 
     * @param priority [1-10] priority of the thread
     */
    protected ParallelTask(int priority)
    {
        this(priority, false);
    }

    /**
     * Instantiates a {@link ParallelTask} with default priority and start
     * immediately option.
     * 
     * @param startImmediately start option
     */
    protected ParallelTask(boolean startImmediately)
    {
        this(5, startImmediately);
    }

    /**
     * Instantiates a {@link ParallelTask} with specified priority and start
     * immediately option.
     * 
     * @param priority [1-10] priority of the thread
     * @param startImmediately start option
     */
    protected ParallelTask(int priority, boolean startImmediately)
    {
        if (priority < 1 || priority > 10) { throw new IllegalArgumentException("priority must be between 1 and 10 where 10 is highest and 1 lowest"); }
        _startImmediately = startImmediately;
        _priority = priority;
    }

    final void spawn(Semaphore runLockToAcquire)
    {
        // The semaphore is shared by all tasks of one doParallel call, so none starts before all
        // are spawned unless startImmediately is set.
        _workerThread = new Thread(new ParallelTaskWorker(this, _taskStartBlocker, runLockToAcquire, _startImmediately));
        _workerThread.setName("Parallel Task Thread");
        _workerThread.setPriority(_priority);
        // Daemon, so unfinished tasks do not keep the JVM alive.
        _workerThread.setDaemon(true);
        _workerThread.setUncaughtExceptionHandler(new UnhandledExceptionHandler());
        _workerThread.start();
        try
        {
            // Waiting here keeps the order: every worker is running and about to acquire before
            // the spawner releases permits.
            _taskStartBlocker.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Entrance method for implementations of this class.
     */
    @Override
    public abstract void run();

    /**
     * Blocks the caller {@link Thread} until this instance of
     * {@link ParallelTask} has finished execution.
     */
    public final void waitForFinished()
    {
        // A zero duration makes Thread.join wait without a time limit.
        waitForFinished(0, TimeUnit.DAYS);
    }

    /**
     * Waits for this task to terminate for the specified duration.
     * 
     * @param duration duration to wait for
     * @param unit of duration
     */
    public final void waitForFinished(long duration, final TimeUnit unit)
    {
        try
        {
            // Throws NullPointerException if the task was never spawned; a negative duration is
            // clamped to zero, which also waits without limit, and a positive one waits at least 1 ms.
            _workerThread.join(duration > 0 ? Math.max(1L, unit.toMillis(duration)) : 0L);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
