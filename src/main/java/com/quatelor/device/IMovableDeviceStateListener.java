package com.quatelor.device;

/**
 * 
 * Listener interface for observing the ready state of robots and controlled devices.
 * 
 * @see IMovableDevice#addIsReadyToMoveListener
 * @see IMovableDevice#removeIsReadyToMoveListener
 * 
 */
public interface IMovableDeviceStateListener
{

    /**
     * This method is called, if the ready state of the observed source has changed.
     * 
     * @param isReadyToMove
     *            the new value of the observed source's ready state:
     *            <ul>
     *            <li>true if robot is ready to move</li>
     *            <li>false if robot is not ready to move</li>
     *            </ul>
     */
    void onIsReadyToMoveChanged(boolean isReadyToMove);
}
