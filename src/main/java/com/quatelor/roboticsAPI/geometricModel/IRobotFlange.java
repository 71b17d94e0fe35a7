package com.quatelor.roboticsAPI.geometricModel;

/**
 * Capability of an object with a robot flange.
 */
public interface IRobotFlange
{
    /**
     * @return the flange frame, which moves with the robot
     */
    ObjectFrame getFlange();
}
