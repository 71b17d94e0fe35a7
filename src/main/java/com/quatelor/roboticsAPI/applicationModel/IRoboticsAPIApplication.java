package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.task.IRoboticsAPITask;

/**
 * This interface has to be implemented by all user applications in the
 * "Robotics API" programming model, in order that the Sunrise core module
 * knows where to hand over control to the application. See the
 * {@link #run run()} method for further information.
 * 
 */
public interface IRoboticsAPIApplication extends IRoboticsAPITask
{

    /**
     * This method is used to inform an application about state changes.
     * 
     * @param newState
     *          the new state the application is informed about.
     */
    void onApplicationStateChanged(RoboticsAPIApplicationState newState);
}
