package com.quatelor.device;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.LoadData;

/**
 * The home position can be read, set directly as joints, or set from a frame together with flange
 * load data. It can also be tested against the current robot position.
 */
public interface IHomePosition
{

    /**
     * Returns the home position.
     * 
     * @return the home position
     */
    public JointPosition getHomePosition();

    /**
     * Sets the home position.
     * 
     * @param homePos
     *            the new home position
     */
    public void setHomePosition(JointPosition homePos);

    /**
     * Sets a new home position via the given frame.
     * 
     * @param frameData
     *            the frame data.
     * 
     * @param loadData
     *            load data of the flange
     * 
     * @see #setHomePosition(JointPosition)
     */
    public void setHomePosition(Frame frameData, LoadData loadData);

    /**
     * Returns true, if the robot is in it's home position.
     * 
     * @return true, if robot is in the home position
     */
    public boolean isInHome();

}
