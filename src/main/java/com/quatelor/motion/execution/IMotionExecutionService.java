package com.quatelor.motion.execution;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.executionModel.IExecutionService;
import com.quatelor.roboticsAPI.motionModel.IMotionErrorHandler;

/**
 * The {@code IMotionExecutionService} is used to execute motion on controller side.
 * 
 */
public interface IMotionExecutionService extends IExecutionService {

	/**
	 * Returns the motion error handler associated with this execution service.
	 * 
	 * @return the motion error handler
	 */
	IMotionErrorHandler getErrorHandler();

	/**
	 * Sets the motion error handler to this execution service.
	 * 
	 * @param motionErrorHandler
	 *            the motion error handler
	 */
	void setErrorHandler(IMotionErrorHandler motionErrorHandler);

	/**
	 * Executes the provided motion on hardware and returns the associate motion container.
	 * 
	 * @param resource
	 *            the resource with exclusive access
	 * @param context
	 *            the context with exclusive access
	 * @param motion
	 *            the motion to execute
	 * @param listener
	 *            the listener to the motion execution callbacks
	 * @return the motion container associated with the provided motion.
	 */
	IMotionContainer executeMotion(IResource resource, ObjectFrame context, IMotion motion,
			IMotionContainerListener listener);

	/**
	 * Executes the provided motion on hardware asynchronously and returns the associate motion container.
	 * 
	 * @param resource
	 *            the resource with exclusive access
	 * @param context
	 *            the context with exclusive access
	 * @param motion
	 *            the motion to execute
	 * @param listener
	 *            the listener to the motion execution callbacks
	 * @return the motion container associated with the provided motion.
	 */
	IMotionContainer executeMotionAsync(IResource resource, ObjectFrame context,
			IMotion motion, IMotionContainerListener listener);

	/**
	 * Adds a listener for motion containers which are added to the motion execution service queue.
	 * 
	 * @param listener
	 *            the listener to add
	 */
	void addMotionQueuedListener(IMotionQueuedListener listener);

	/**
	 * Removes a previously {@link #addMotionQueuedListener attached} motion queued listener.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	void removeMotionQueuedListener(IMotionQueuedListener listener);
}
