/*
 * Runs a fixed list of cyclic tasks one after another on a single daemon thread. Each cycle times
 * all tasks together, then sleeps for what remains of the cycle or, on an overrun, applies the
 * configured behavior. spawn starts the thread at most once and sets the active flag, which run
 * clears when it ends. cancel relies on spawn having created the thread: it sets the stop flag,
 * interrupts and joins the thread, and only then calls onCancel on each task.
 */
package com.quatelor.roboticsAPI.concurrencyModel;

import com.quatelor.common.UnhandledExceptionHandler;
import com.quatelor.threading.ThreadInterruptedException;
import com.quatelor.threading.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Invokes cyclic tasks in given time.
 */
final class CyclicTaskWorker implements Runnable, ICyclicTaskContainer
{
	public CyclicTaskWorker(int cycleTimeMs, int priority, CyclicTaskBehavior taskBehavior, CyclicTask[] tasks)
	{
		if (priority < 1 || priority > 10) { throw new IllegalArgumentException(
				"priority must be between 1 and 10 where 10 is highest and 1 lowest"); }
		_priority = priority;
		_behavior = taskBehavior;
		// The cast to long comes before the multiplication, so 3000 ms gives 3,000,000,000 ns
		// instead of overflowing int.
		_cycleTimeNanos = (long) cycleTimeMs * 1000 * 1000;
		for (CyclicTask myTask : tasks)
		{
			// The back-reference marks the task as taken, and CyclicTasks.doCyclic rejects any
			// task whose worker is already set.
			myTask.setWorker(this);
			_tasks.add(myTask);
		}
	}

	private final long _cycleTimeNanos;
	private final int _priority;

	private final CyclicTaskBehavior _behavior;

	private final List<CyclicTask> _tasks = new ArrayList<CyclicTask>();
	private volatile boolean _stop = false;
	private Thread _workerThread;
	private volatile boolean _active;
	private long _lastDurationNanos;

	@Override
	public void run()
	{
		try
		{
			if (_stop)
			{
				// If "cancel" was called right after this worker was spawned
				return;
			}

			// initialize all tasks
			for (CyclicTask myTask : _tasks)
			{
				myTask.initialize();
			}

			while (!_stop)
			{
				long startNano = System.nanoTime();
				for (CyclicTask myTask : _tasks)
				{

					myTask.run();

					// Checked after each task so a cancel skips the remaining tasks of the current
					// cycle.
					if (_stop)
					{
						break;
					}
				}

				if (_stop)
				{
					break;
				}

				_lastDurationNanos = System.nanoTime() - startNano;
				// With a 10 ms cycle and 4 ms of work this sleeps 6 ms; a result of exactly zero
				// neither sleeps nor counts as an overrun.
				long sleepTimeNano = _cycleTimeNanos - _lastDurationNanos;                

                if (sleepTimeNano > 0)
                {
                    ThreadUtil.nanoSleep(sleepTimeNano);
                }
                else if (sleepTimeNano < 0)
                {
                    applyCycleOverrunBehavior(sleepTimeNano);
                }
			}
		}
		catch (InterruptedException | ThreadInterruptedException e)
		{
			// Restores the interrupt flag; the interrupt sent by cancel to wake a sleep ends the
			// loop through this path.
			Thread.currentThread().interrupt();
		}
		finally
		{
			// Runs however run ends, including when a CycleTimeOverrunException leaves the thread
			// for the handler set in spawn.
			_active = false;
		}
	}

	/**
	 * Applies the behavior with an overrun according to the behavior
	 * configuration
	 */
	private void applyCycleOverrunBehavior(long sleepTimeNano) throws InterruptedException
    {
        switch (_behavior)
        {
            case ExactCycles:
                // sleepTimeNano is negative here, so it is negated to report the overrun as a
                // positive number.
                throw new CycleTimeOverrunException(this, -sleepTimeNano);

            case BestEffortCycles:
                // do nothing
                break;

            case FixedCycles:
                // With a 10 ms cycle and a 3 ms overrun, sleepTimeNano is -3 ms and the thread
                // sleeps 7 ms, split into milliseconds and leftover nanoseconds.
                long toSleep = _cycleTimeNanos + sleepTimeNano;
                // an overrun longer than the cycle time leaves nothing to wait for
                if (toSleep > 0)
                {
                    Thread.sleep(toSleep / 1000000L, (int) (toSleep % 1000000L));
                }
                break;

            default:
                break;
        }
    }

	@Override
	public boolean isActive()
	{
		return _active;
	}

	@Override
	public void cancel()
	{
		_stop = true;

		try
		{
			_workerThread.interrupt();
			// Joining first means onCancel never runs while a task's run is still executing on the
			// worker thread.
			_workerThread.join();

			for (CyclicTask myTask : _tasks)
			{
				myTask.onCancel();
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public double getLastDurationMillis()
	{
		// For example, 2,500,000 ns is reported as 2.5 ms.
		return (double) _lastDurationNanos / 1000000;
	}

	/**
	 * Spawns the thread
	 */
	void spawn()
	{
		// A second call is ignored, so a worker never gets more than one thread.
		if (_workerThread != null) { return; }
		_active = true;
		_workerThread = new Thread(this);
		_workerThread.setDaemon(true);
		_workerThread.setPriority(_priority);
		_workerThread.setName("Cyclic Task Thread");
		_workerThread.setUncaughtExceptionHandler(new UnhandledExceptionHandler());
		_workerThread.start();
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("CyclicTaskGroup (cycle time=%.2fms; prio=%d)",
				((double) _cycleTimeNanos / 1000000),
				_priority));

		for (CyclicTask task : _tasks)
		{
			builder.append("\r\n\t");
			builder.append(task.toString());
		}

		return builder.toString();
	}
}
