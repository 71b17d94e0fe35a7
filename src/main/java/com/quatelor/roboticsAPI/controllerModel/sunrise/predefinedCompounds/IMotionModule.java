package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * Common interface for all movement modules. The interface defines the common outports of all modules.
 */
public interface IMotionModule {
	/**
	 * Gets the stream of final optimized tool poses.
	 * 
	 * @return the out port containing the final optimized tool poses
	 */
	public OutPort getToolOut();

	/**
	 * Gets the finished outport of the ptp/linearship module. However in case of
	 * jointmove with continuous blending the motion of jointmove is not finished
	 * after the signal motionFinished of the last jointmove instruction is
	 * recognized. To ensure that the robot reached the end pose of the first
	 * jointmove a periodic request on the corresponding instance of the jointmotion
	 * datamodel instance must be invoked.
	 * 
	 * @return the out port signaling the end of the movement
	 */
	public OutPort getMotionFinishedOut();

	/**
	 * Adds a new parameter to an instance of the pathtrigger.
	 * 
	 * @param dfeName
	 *            the name of the DFE
	 * @param targetID
	 *            the id in the firmware of the logger target
	 */
	public void addPathTriggerDFEParameter(String dfeName, String targetID);
}
