package com.quatelor.roboticsAPI.applicationModel.tasks;

import com.quatelor.sunrise.common.task.categories.BackgroundTaskCategory;

/**
 * 
 * Abstract background task implementation with enabled autostart option, which
 * causes the task to be started automatically at controller's start or restart.
 * <p>
 * A typical task implementation must be derived from this class abstract class
 * or from one of its descendant.
 * <p>
 * 
 * @see BackgroundTaskCategory#autoStart()
 * 
 */
@BackgroundTaskCategory(autoStart = true)
public abstract class RoboticsAPIBackgroundTask extends RoboticsAPITask
{

}
