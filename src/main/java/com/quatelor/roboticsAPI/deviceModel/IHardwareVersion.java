package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.controllerModel.StatePortState;

/**
 * this interface represent a way to access to the hardware version of a robot.
 * 
 */
public interface IHardwareVersion
{

    /**
     * 
     * This method read hardware version. So this action do not use the value store in the controller
     * model, but read information in the robot.
     * The called method belong to the fast hardware interface of the kuka controller.
     * 
     * @return the status port state.
     */
    StatePortState refreshHardwareVersion();


    /**
     * return the Hardware version. This method does not access to the robot, so call
     * refreshHardwareVersion before call this method. Hardware version can change only at power up, 
     * so this information can be read just one time.
     * 
     * @return Hardware version organized in {@link VersionInfoGroup} array. Each group represent a
     *         single part of the robot.
     */
    VersionInfoGroup[] getHardwareVersion();
}
