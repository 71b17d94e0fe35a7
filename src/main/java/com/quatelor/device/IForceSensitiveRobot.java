package com.quatelor.device;

import com.quatelor.roboticsAPI.geometricModel.Frame;

/**
 * Provides the external forces and torques acting on the robot.
 * 
 */
public interface IForceSensitiveRobot
{
    /**
     * Measure the current external forces and torques on the specified frame on the robot flange.
     * 
     * @param frameOnFlange
     *            the frame on the robot flange
     * @return current external forces and torques
     */
    public ForceData getExternalForceTorque(Frame frameOnFlange);

    /**
     * Measure the current external forces and torques.
     * 
     * @param frameOnFlange
     *            the frame on the robot flange
     * @param forceRefFrame
     *            the reference frame for the force vector
     * @return current external forces and torques
     */
    public ForceData getExternalForceTorque(Frame frameOnFlange, Frame forceRefFrame);
}
