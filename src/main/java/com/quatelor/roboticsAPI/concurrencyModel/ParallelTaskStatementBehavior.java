package com.quatelor.roboticsAPI.concurrencyModel;

/**
 * Specifies the statement behavior of parallel tasks. 
 */
public enum ParallelTaskStatementBehavior
{
	/**
	 * Joins the {@link ParallelTask}s with the current thread. The
	 * execution will be continued if all {@link ParallelTask}s have completed.
	 */
	Blocking,

	/**
	 * Spawns the {@link ParallelTask}s without joining their threads with the
	 * current thread. The execution will not be blocked.
	 */
	NonBlocking
}
