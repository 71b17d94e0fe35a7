package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;

/**
 * Interface allowing access to force sensitive robot capabilities
 * 
 */
public interface IForceSensitiveRobot
{
    /**
     * Returns the external forces and torques acting on a frame on the robot. The values are
     * calculated relative to the {@link World}.
     * 
     * 
     * @param frameOnFlange
     *            frame on flange for which the force data should be calculated. If null, the
     *            forces acting on the flange are calculated.
     * 
     * @see #getExternalForceTorque(Frame, Frame)
     * @return the force data
     */
    ForceData getExternalForceTorque(Frame frameOnFlange);


    /**
     * Returns the external forces and torques acting on a frame on the robot. The values are
     * calculated relative to a given reference frame.
     * 
     * @param frameOnFlange
     *            frame on flange for which the force data should be calculated. If null, the
     *            forces acting on the flange are calculated.
     * 
     * @param frameOfReference
     *            the reference frame in which the values are calculated. If null, the
     *            {@link World}-Coordinate is taken as reference.
     * @return the force data
     */
    ForceData getExternalForceTorque(Frame frameOnFlange, Frame frameOfReference);
}
