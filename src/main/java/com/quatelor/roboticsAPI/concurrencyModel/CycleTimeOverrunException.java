package com.quatelor.roboticsAPI.concurrencyModel;

/**
 * Exception which is thrown if a cyclic task had an cycle time overrun and the
 * {@link CyclicTaskBehavior} is ExactCycles.
 */
public class CycleTimeOverrunException extends RuntimeException
{
	private static final long serialVersionUID = -1884115119909774599L;

	/**
	 * Instantiates a new {@link CycleTimeOverrunException}.
	 * 
	 * @param task
	 *            the task which had an overrun
	 * @param overrunNanoseconds
	 *            the overrun time in nanoseconds
	 */
	public CycleTimeOverrunException(CyclicTaskWorker task, long overrunNanoseconds)
	{
		// The overrun is given as a positive number, e.g. a 10 ms cycle that took 12.5 ms reports
		// 2500000 nanoseconds.
		super(String
				.format(
						"CyclicTask '%s' had an overrun of %d nanoseconds "
						+ "and no overruns were tolerated because the behavior of the task is set to ExactCycles.",
						task, overrunNanoseconds));
	}
}
