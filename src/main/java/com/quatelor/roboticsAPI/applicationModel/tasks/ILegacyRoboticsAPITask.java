package com.quatelor.roboticsAPI.applicationModel.tasks;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.task.IRoboticsAPITask;
import com.quatelor.task.ITaskLogger;

/**
 * Interface representing a task with access to the {@link RoboticsAPIContext}.
 */
public interface ILegacyRoboticsAPITask extends IRoboticsAPITask {

    /**
     * Get {@link RoboticsAPIContext} providing access to the application, the controller and the devices.
     * @return API context
     */
    public RoboticsAPIContext getContext();

    /**
     * Get {@link ITaskLogger}.
     * @return task logger
     */
    public ITaskLogger getLogger();

}
