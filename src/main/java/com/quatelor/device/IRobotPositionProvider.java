package com.quatelor.device;

import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.LocalFrame;

/**
 * Contains methods to get actual and commanded cartesian positions.
 * 
 */
public interface IRobotPositionProvider
{
    /**
     * Returns the position of the frame on the flange <code>frameOnFlange</code> relative to <code>referenceFrame</code>.
     * 
     * @param frameOnFlange
     *            a frame on the flange of the endeffector
     * @param referenceFrame
     *            a reference frame to specify position of the frame <code>frameOnFlange</code>
     * @return position of <code>frameOnFlange</code> relative to <code>referenceFrame</code>
     */
    public LocalFrame getCurrentCartesianPosition(Frame frameOnFlange, Frame referenceFrame);

    /**
     * Returns the position of the frame on the flange <code>frameOnFlange</code> relative to the robot base frame.
     * 
     * @param frameOnFlange
     *            a frame on the flange of the endeffector
     * @return position of <code>frameOnFlange</code> relative to the robot base frame
     */
    public LocalFrame getCurrentCartesianPosition(Frame frameOnFlange);

    /**
     * Returns the commanded position of the frame on the flange <code>frameOnFlange</code> relative to the <code>referenceFrame</code>.
     * 
     * @param frameOnFlange
     *            a frame on the flange of the endeffector
     * @param referenceFrame
     *            a reference frame to specify position of the frame <code>frameOnFlange</code>
     * @return the commanded position of <code>frameOnFlange</code> relative to <code>referenceFrame</code>
     */
    public LocalFrame getCommandedCartesianPosition(Frame frameOnFlange, Frame referenceFrame);

    /**
     * Returns the commanded position of the frame on the flange <code>frameOnFlange</code> relative to the robot base frame.
     * 
     * @param frameOnFlange
     *            a frame on the flange of the endeffector
     * @return the commanded position of <code>frameOnFlange</code>
     */
    public LocalFrame getCommandedCartesianPosition(Frame frameOnFlange);

    /**
     * Returns the <code>PositionInformation</code> for the given frames.
     * 
     * @param referenceFrame
     *            a reference frame
     * @param frameOnFlange
     *            a frame on the flange of the endeffector
     * 
     * @return the <code>PositionInformation</code> for the given frames
     */
    public PositionInformation getPositionInformation(Frame referenceFrame, Frame frameOnFlange);

    /**
     * Returns the <code>PositionInformation</code> for the given frame relative to the robot base.
     * 
     * @param frameOnFlange
     *            a frame on the flange of the endeffector
     * 
     * @return the <code>PositionInformation</code> relative to the robot base
     */
    public PositionInformation getPositionInformation(Frame frameOnFlange);
}
