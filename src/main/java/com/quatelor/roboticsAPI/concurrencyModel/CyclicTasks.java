package com.quatelor.roboticsAPI.concurrencyModel;

/**
 * Provides the functionality to execute cyclic tasks synchronously in given
 * period. Multiple tasks will be executed one after the other in a single {@link Thread}.
 * 
 */
public final class CyclicTasks
{

	private CyclicTasks()
	{
	}

	/**
	 * Executes given cyclic tasks in the given cycle time densely to each other.
	 * 
	 * @param cycleTimeMs
	 *            the time to exectute in milliseconds
	 * @param priority
	 *            [1-10] priority of the thread
	 * @param taskBehavior
	 *            the behavior of a cycle
	 * @param tasks
	 *            tasks to execute
	 * @return time task manager which can be canceled
	 */
	public static ICyclicTaskContainer doCyclic(int cycleTimeMs, int priority, CyclicTaskBehavior taskBehavior,
			CyclicTask... tasks)
	{
		if (taskBehavior == null) { throw new IllegalArgumentException("behavior is null"); }
		if (tasks == null) { throw new IllegalArgumentException("tasks are null"); }

		for (CyclicTask t : tasks)
		{
			// Rejects tasks already owned by a worker; a null element throws NullPointerException
			// here instead.
			if (t.getWorker() != null) { throw new IllegalArgumentException("A task is already spawned: " + t); }
		}

		// Throws IllegalArgumentException if priority lies outside 1..10; cycleTimeMs itself is
		// not checked.
		CyclicTaskWorker worker = new CyclicTaskWorker(cycleTimeMs, priority, taskBehavior, tasks);
		// The thread starts before the container is returned, so tasks may already be running when
		// the caller receives it.
		worker.spawn();
		return worker;
	}

	/**
	 * Does cyclic something with default priority and {@link CyclicTaskBehavior}
	 * set to {@link CyclicTaskBehavior#BestEffortCycles}
	 * 
	 * @param cycleTimeMs
	 *            the cycle time in milliseconds
	 * @param tasks
	 *            tasks to execute
	 * @return time task manager which can be canceled
	 */
	public static ICyclicTaskContainer doCyclic(int cycleTimeMs, CyclicTask... tasks)
	{
		// Uses priority 5 and BestEffortCycles, so overruns are neither reported nor compensated.
		return doCyclic(cycleTimeMs, 5, CyclicTaskBehavior.BestEffortCycles, tasks);
	}

	/**
	 * Does cyclic something with default priority set to 5
	 * 
	 * @param cycleTimeMs
	 *            the cycle time in milliseconds
	 * @param taskBehavior
	 *            the behavior of a cycle
	 * @param tasks
	 *            tasks to execute
	 * @return time task manager which can be canceled
	 */
	public static ICyclicTaskContainer doCyclic(int cycleTimeMs, CyclicTaskBehavior taskBehavior, CyclicTask... tasks)
	{
		return doCyclic(cycleTimeMs, 5, taskBehavior, tasks);
	}
}
