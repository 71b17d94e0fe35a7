package com.quatelor.roboticsAPI.controllerModel.recovery;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.resource.IResource;

/**
 * A recovery strategy that produces a motion, started asynchronously through the given execution
 * service.
 */
public interface IMotionRecoveryStrategy extends IRecoveryStrategy {

	/**
	 * Creates and executes a recovery motion command.
	 * 
	 * @param sunriseExecutionService
	 *            use this {@link IMotionExecutionService} to execute the recovery command
	 * @param drive
	 *            the {@link IResource} to recover
	 * @param flange
	 *            the flange of the robot
	 * @param listener
	 *            listener for container events
	 * @return the executed recovery {@link IMotionContainer}
	 */
	IMotionContainer startRecovery(IMotionExecutionService sunriseExecutionService, IResource drive,
			ObjectFrame flange, IMotionContainerListener listener);

}
