package com.quatelor.roboticsAPI.deviceModel;

/**
 * Capability interface that Robot delegates readiness and motion-state queries to; listeners
 * registered here receive each change of isReadyToMove.
 */
public interface IMovableDevice
{
    /**
     * Checks if the device is ready to move
     * 
     * @return true if the device is ready to move
     */
    public boolean isReadyToMove();


    /**
     * Register listener for ready to move events
     * 
     * @param listener
     *            the listener to be used for the callback.
     */
    public void addIsReadyToMoveListener(IIsReadyToMoveListener listener);


    /**
     * Unregister listener for ready to move events
     * 
     * @param listener
     *            listener to be removed from callbacks.
     */
    public void removeIsReadyToMoveListener(IIsReadyToMoveListener listener);


    /**
     * Checks if the drives of the corresponding device are ready or not this implies that eventual
     * faults and warnings that can lock the drives.
     * 
     * @return true if the drives are ready.
     */
    public boolean areDrivesReady();


    /**
     * Check if there are active motion commands or not.
     * 
     * @return <b>true</b> if there is an active motion command, <b>false</b> otherwise.
     */
    public boolean hasActiveMotionCommand();
}
