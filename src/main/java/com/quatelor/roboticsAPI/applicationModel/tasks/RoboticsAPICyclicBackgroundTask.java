package com.quatelor.roboticsAPI.applicationModel.tasks;

import com.quatelor.thread.NamedThreadFactory;
import com.quatelor.threading.TaskContext;
import com.quatelor.threading.ThreadInterruptedException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A task that executes {@link #runCyclic()} periodically. The period
 * parameters period and timeUnit must be set using the
 * {@link #initializeCyclic(long, long, TimeUnit, CycleBehavior)} method of the
 * base class, before the cyclic execution is started. Run cyclic will be called
 * automatically until the task isn't stopped.
 */
public abstract class RoboticsAPICyclicBackgroundTask extends RoboticsAPIBackgroundTask
{

    /**
     * Volatile because the scheduler thread reads this field in CyclicRunnable while run() assigns
     * it on the task thread.
     */
    private volatile ScheduledFuture<?> _cyclicFuture;
    private long _initialDelay;
    private long _period;
    private TimeUnit _timeUnit;
    private CycleBehavior _behavior;
    private ScheduledExecutorService _scheduledExecutor;

    /**
     * Initializes the cyclic future with periodic parameters.
     *
     * @param initialDelay
     *            the time to delay before executing the first
     *            {@link #runCyclic()} method call.
     * @param period
     *            the time delay between the beginning of successive
     *            {@link #runCyclic()} method calls.
     * @param timeUnit
     *            time unit of the {@code initialDelay} and {@code period}.
     * @param behavior
     *            will be used to handle enabled with Overrun Exceptions.
     */
    protected final void initializeCyclic(long initialDelay, long period, TimeUnit timeUnit, CycleBehavior behavior)
    {
        // Only the period is validated; a negative initialDelay is passed on as given to
        // scheduleAtFixedRate.
        if (period < 1) {
            throw new IllegalArgumentException("period is 0");
        }
        if (timeUnit == null) {
            throw new IllegalArgumentException("timeUnit is null");
        }
        if (behavior == null) {
            throw new IllegalArgumentException("behavior is null");
        }

        _behavior = behavior;
        _initialDelay = initialDelay;
        _period = period;
        _timeUnit = timeUnit;
    }

    /**
     * This method is cyclically called until the task is stoppend.
     */
    protected abstract void runCyclic();

    public final void run()
    {
        // Fails fast when initializeCyclic was never called, since _period keeps its default of 0
        // until then.
        initCyclic();

        // A single thread means runCyclic() calls never overlap; a late cycle only delays the next
        // one.
        _scheduledExecutor = Executors.newSingleThreadScheduledExecutor(//
                new NamedThreadFactory(String.format("%s-Task: CyclicRun", TaskContext.get())));

        try {
            _cyclicFuture = _scheduledExecutor.scheduleAtFixedRate(//
                    new CyclicRunnable(), //
                    _initialDelay, //
                    _period, //
                    _timeUnit);
            try {
                // Blocks for the whole life of the task, because a periodic future completes only
                // when cancelled or when a run throws.
                _cyclicFuture.get(); // if _behavior is STRICT, this call will
                                     // also rethrow
                                     // CycleExceededException
            }
            catch (InterruptedException ex) {
                // Turns the checked interrupt into the framework's unchecked form so the task
                // stops.
                ThreadInterruptedException.interruptAndThrow(ex);
            }
            catch (ExecutionException ex) {
                // Unwraps the ExecutionException so the real failure is the cause; the exception
                // itself is kept only when it has no cause.
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw new CyclicTaskException(cause);
                }
                else {
                    throw new CyclicTaskException(ex);
                }
            }
        }
        finally {
            // Always stops the scheduler, even on exceptions, so no cyclic thread outlives run().
            _scheduledExecutor.shutdownNow();
        }
    }

    private void initCyclic()
    {
        if (_period == 0) {
            throw new IllegalStateException("Cycle parameters are not set. Please call \"initializeCyclic\" method of the base class.");
        }
    }

    @Override
    public void dispose() throws Exception
    {
        // The executor may not exist yet if dispose comes before run(), and it may already be shut
        // down by run's finally block.
        if (_scheduledExecutor != null && !_scheduledExecutor.isShutdown()) {
            _scheduledExecutor.shutdownNow();
        }
        super.dispose();
    }

    /**
     * Retrieve the future of {@link ScheduledFuture}.
     *
     * @return Future of {@link ScheduledFuture}.
     */
    public ScheduledFuture<?> getCyclicFuture()
    {
        return _cyclicFuture;
    }

    private final class CyclicRunnable implements Runnable
    {

        @Override
        public void run()
        {
            runCyclic();

            if (_behavior == CycleBehavior.STRICT && _cyclicFuture != null) {// throw RuntimeException,
                                                 // if runnable took longer
                                                 // than period
                long cycleTime = _cyclicFuture.getDelay(_timeUnit);

                // Example: period 100 ms, getDelay -150 gives 100 + (-150) = -50, which is
                // negative and raises the exception.
                long delayInMs = _timeUnit.toMillis(cycleTime + _period);
                if (delayInMs < 0) {
                    // Throwing here cancels the periodic future, so the get() call in run() ends
                    // with this exception as the cause.
                    throw new CycleExceededException(String.format(
                            "Execution of runCyclic() method of %s took %d %s  while period time is set to %d %s",
                            this, (cycleTime * -1), _timeUnit.toString(), _period, _timeUnit.toString()));
                }
            }
        }
    }
}
