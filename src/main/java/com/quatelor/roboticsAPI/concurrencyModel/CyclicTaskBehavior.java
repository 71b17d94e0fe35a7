package com.quatelor.roboticsAPI.concurrencyModel;

/**
 * Specifies the behavior of a cyclic task. 
 */
public enum CyclicTaskBehavior
{
	/**
	 * Throws an {@link CycleTimeOverrunException} if the cycle has an overrun.
	 * The delivered cycle times are guaranteed.
	 */
	ExactCycles,

	/**
	 * Executes the cyclic task in a best-effort manner with the given frequency but without any guarantees.
	 */
	BestEffortCycles,

	/**
	 * Ensures that the cyclic task behaves fixed but the cycle time may vary.
	 * After a cycle with an overrun it waits for the cycle time reduced by the
	 * overrun before handling the next cycle.
	 */
	FixedCycles
}
