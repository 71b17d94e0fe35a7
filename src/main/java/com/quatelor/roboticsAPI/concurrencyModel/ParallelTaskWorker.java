package com.quatelor.roboticsAPI.concurrencyModel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/**
 * Runs a parallel task in its own thread. Unless the task starts immediately,
 * the worker waits for a permit of the given semaphore, which the spawning
 * {@link Thread} releases once all tasks have been spawned.
 */
final class ParallelTaskWorker implements Runnable
{
	private final ParallelTask _task;
	private final CountDownLatch _taskStartBlocker;
	private final Semaphore _semaphoreToAquire;
	private final boolean _startImmediately;

	public ParallelTaskWorker(ParallelTask task, CountDownLatch taskStartBlocker, Semaphore semaphoreToAquire,
			boolean startImmediately)
	{
		_semaphoreToAquire = semaphoreToAquire;
		_taskStartBlocker = taskStartBlocker;
		_task = task;
		_startImmediately = startImmediately;
	}

	@Override
	public void run()
	{
		// Counted down before acquiring, otherwise spawn would block while the spawner cannot yet
		// release any permit.
		_taskStartBlocker.countDown();

		if (!_startImmediately)
		{
			try
			{
				// wait until the spawning thread releases the permits
				_semaphoreToAquire.acquire();
			}
			catch (InterruptedException e)
			{
				// Surfaces through the thread's uncaught exception handler; the task does not run.
				throw new IllegalStateException(e);
			}
		}

		_task.run();
	}
}
