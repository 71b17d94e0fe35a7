package com.quatelor.roboticsAPI.applicationModel;

/**
 * This enumeration contains all relevant states of a RoboticsAPI application.
 */
public enum RoboticsAPIApplicationState
{
   
    /**
     * The application will be resumed.
     * <p>
     * An active motion will be cancelled.  
     */
    RESUMING, 

    /**
     * The application will be paused while motion executions.
     */
    MOTIONPAUSING,   

    /**
     * The application will be paused in state independent of motion executions.
     */
    REPOSITIONING,
    
    /**
     * the application will be stopped absolutely.
     */
    STOPPING

}
