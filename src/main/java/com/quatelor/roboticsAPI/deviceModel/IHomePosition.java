package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.LoadData;

/**
 * Capability interface through which Robot reads, sets and checks the HOME position; Robot's
 * frame-based setter supplies the load from calculateLoadOnFlange.
 */
public interface IHomePosition
{
    /**
     * Returns the "HOME" position reference.
     * 
     * @return the "HOME" position
     */
    public JointPosition getHomePosition();


    /**
     * Redefines the "HOME" position reference for an optimal position for a given load and a given
     * cartesian frame. The home position is needed by the joint configuration control. The presets
     * of the joint configuration control refer to this home position.
     * 
     * @param frame
     *            the given frame, which set the position information where the flange should take
     *            the position. Note, that only the position, not the orientation should be
     *            considered.
     * @param load
     *            the load to be considered for the calculation of the optimal position.
     */
    public void setHomePosition(Frame frame, LoadData load);


    /**
     * Redefines the "HOME" position reference for a given joint position. The home position is
     * needed by the joint configuration control. The presets of the joint configuration control
     * refer to this home position.
     * 
     * @param jointPosition
     *            the joint position, that set the joint positions of the optimal position.
     */
    public void setHomePosition(JointPosition jointPosition);
    
    /**
     * Check if the robot is in HOME position. It might be not in "HOME"
     * if it's is moved manually (joint jogging) or by switching from R1-R2, for instance.
     *
     * @return true, if the robot is in "HOME" position.
     */
    public boolean isInHome();
}
