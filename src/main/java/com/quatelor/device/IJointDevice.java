package com.quatelor.device;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;

/**
 * Joint-level view of a device: joint count, limits, and default position. The current position is
 * read from the controller, while the commanded position is the one currently being interpolated
 * in motion.
 */
public interface IJointDevice
{

    /**
     * Returns the number of joints of this device.
     * 
     * @return the number of joints.
     */
    public int getJointCount();

    /**
     * Reads the current joint position from the controller and fills a <code>JointPosition</code> object.
     * 
     * @return current joint position
     */
    public JointPosition getCurrentJointPosition();

    /**
     * Returns an Object which provides getters for limits of joint position limits for this Device.
     * 
     * @return joint limits for this device
     */
    public JointLimits getJointLimits();

    /**
     * Reads the <b>commanded</b> joint position from the controller.
     * 
     * @return commanded joint position which is currently interpolated in motion.
     */
    public JointPosition getCommandedJointPosition();

    /**
     * Returns the default joint position.
     * 
     * @return the default position.
     */
    public JointPosition getDefaultJointPosition();
}
