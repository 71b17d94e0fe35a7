package com.quatelor.roboticsAPI.deviceModel;

/**
 * Listener to obtain "isReadyToMove" changes.
 */
public interface IIsReadyToMoveListener
{
    /**
     * Notifies changes of the isReadyToMove parameter.
     * 
     * @param isReadyToMove
     *            new value of the parameter.
     */
    public void onIsReadyToMoveChanged(boolean isReadyToMove);
}
