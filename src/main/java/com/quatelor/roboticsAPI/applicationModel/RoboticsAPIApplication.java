package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.sunrise.common.task.categories.ApplicationCategory;
import com.quatelor.roboticsAPI.applicationModel.tasks.RoboticsAPITask;

/**
 * An abstract base class for all applications that are intended to be run under
 * the "Robotics API" programming model.
 * 
 */
@ApplicationCategory
public abstract class RoboticsAPIApplication extends RoboticsAPITask implements IRoboticsAPIApplication
{

    /**
     * Default does nothing, so subclasses override it only when they need to react to a state
     * change.
     */
    @Override
    public void onApplicationStateChanged(RoboticsAPIApplicationState newState)
    {
        // empty implementation
    }
}
