package com.quatelor.roboticsAPI.concurrencyModel;

/**
 * A cyclic task. This <code>Runnable</code> will be called in a given loop. When
 * the {@link CyclicTask} thread is spawned in {@link CyclicTasks}, the
 * {@link #initialize()} method will be called in the {@link Thread}-context.
 * After that each {@link CyclicTask} will be called in the given time for the
 * {@link #run()} method and each {@link CyclicTask} is executed sequentially in
 * an {@link Thread}. All tasks within a {@link CyclicTasks} block will be
 * executed sequentially.
 */
public abstract class CyclicTask implements Runnable
{

	/**
	 * Set once by CyclicTasks.doCyclic; a non-null worker marks the task as already spawned, so a
	 * task cannot join two groups.
	 */
	private CyclicTaskWorker _worker;

	void setWorker(CyclicTaskWorker worker)
	{
		_worker = worker;
	}

	CyclicTaskWorker getWorker()
	{
		return _worker;
	}
	
	@Override
	public abstract void run();

	/**
	 * Gets called when {@link ICyclicTaskContainer#cancel()} was called and all
	 * tasks have stopped their thread. Perform cleanups in this method.
	 */
	protected void onCancel()
	{
	}

	/**
	 * Gets called when this task gets spawned. You can initialize critical
	 * synchronized operations here without worrying about blocking the spawner.
	 */
	protected void initialize()
	{
	}
}
