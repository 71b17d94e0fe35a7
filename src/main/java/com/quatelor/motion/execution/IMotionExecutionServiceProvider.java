/*
 * Returns a motion execution service by controller name, or every service it holds.
 */
package com.quatelor.motion.execution;

import java.util.Collection;

public interface IMotionExecutionServiceProvider {

	IMotionExecutionService getControllerExecutionService(String controllerName);

	Collection<IMotionExecutionService> getAllExecutionServices();
}
