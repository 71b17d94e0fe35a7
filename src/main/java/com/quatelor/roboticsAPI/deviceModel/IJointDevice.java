package com.quatelor.roboticsAPI.deviceModel;

/**
 * This class represents the main joint functionality of a device.
 */
public interface IJointDevice
{
    /**
     * Gets the number of joints of the device.
     * 
     * @return the number of joints of the device.
     */
    public int getJointCount();


    /**
     * Gets the current joint position.
     * 
     * @return current joint position.
     */
    public JointPosition getCurrentJointPosition();


    /**
     * Gets the joint limits.
     * 
     * @return joint limits
     */
    public JointLimits getJointLimits();


    /**
     * Gets the commanded joint position.
     * 
     * @return commanded joint position
     */
    public JointPosition getCommandedJointPosition();


    /**
     * Gets default joint position.
     * 
     * @return default joint position.
     */
    public JointPosition getDefaultJointPosition();
}
