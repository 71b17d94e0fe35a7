package com.quatelor.motion.execution;

import com.quatelor.roboticsAPI.motionModel.IMotionContainer;

/**
 * Notified when a motion container enters the queue of an IMotionExecutionService.
 */
public interface IMotionQueuedListener {

	/**
	 * Called when the motion container is added to the
	 * {@link IMotionExecutionService} queue.
	 * 
	 * @param motionContainer
	 *            the motion container which is queued
	 */
	public void onMotionContainerQueued(IMotionContainer motionContainer);
}
