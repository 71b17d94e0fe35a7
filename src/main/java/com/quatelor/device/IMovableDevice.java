package com.quatelor.device;

/**
 * Describes a movable device.
 * 
 */
public interface IMovableDevice
{

    /**
     * Returns true if the robot is ready to move.
     * 
     * @return true, if the device is ready to move
     */
    public boolean isReadyToMove();

    /**
     * Adds a ready state listener.
     * 
     * @see IMovableDeviceStateListener
     * @param listener
     *            ready state listener to add.
     */
    public void addIsReadyToMoveListener(IMovableDeviceStateListener listener);

    /**
     * Removes a ready state listener.
     * 
     * @see IMovableDeviceStateListener
     * @param listener
     *            ready state listener to remove.
     */
    public void removeIsReadyToMoveListener(IMovableDeviceStateListener listener);

    /**
     * Returns true if the drives of the robot are ready.
     * 
     * @return true, if the drives are ready
     */
    public boolean areDrivesReady();

    /**
     * Returns true if there is an active motion command for this motion device.
     * 
     * @return true If there is a motion command running even if the motion is stopped. False otherwise.
     */
    public boolean hasActiveMotionCommand();

}
