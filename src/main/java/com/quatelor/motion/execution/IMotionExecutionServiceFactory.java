/*
 * Creates a motion execution service; the flag sets whether it is pausable.
 */
package com.quatelor.motion.execution;

public interface IMotionExecutionServiceFactory {

	IMotionExecutionService createExecutionService(boolean pausable);
}
