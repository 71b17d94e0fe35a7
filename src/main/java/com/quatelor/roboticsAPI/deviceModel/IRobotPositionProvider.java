package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.LocalFrame;

/**
 * Represents the position provider functionality of a robot.
 * <p>
 * <b>NOTE:</b> This interface is marked as experimental. This means the API is not finished yet. We
 * strongly recommend not to use this interface for productive programs.
 * </p>
 * 
 */
public interface IRobotPositionProvider
{

    /**
     * Returns the current position of the given frame relative to a given reference frame. The
     * current position is gathered by the robot sensors.
     *
     * @param frameOnFlange
     *            the frame whose transformation is required
     * @param frameOfReference
     *            the reference frame
     * @return the position of the given frame relative to the reference frame.
     */
    public LocalFrame getCurrentCartesianPosition(Frame frameOnFlange, Frame frameOfReference);


    /**
     * Returns the current position of the given frame relative to the {@link World}-coordinate. The
     * current position is gathered by the robot sensors.
     * Convenience method for {@link #getCurrentCartesianPosition(Frame, Frame)}.
     * 
     * @param frameOnFlange
     *            the frame whose transformation is required
     * @return the position of the given frame relative to the reference frame.
     */
    public LocalFrame getCurrentCartesianPosition(Frame frameOnFlange);


    /**
     * Returns the commanded position of the given frame relative to a given reference frame.
     *
     * @param frameOnFlange
     *            the frame whose transformation is required
     * @param frameOfReference
     *            the reference frame
     * @return the position of the given frame relative to the reference frame.
     */
    public LocalFrame getCommandedCartesianPosition(Frame frameOnFlange, Frame frameOfReference);


    /**
     * Returns the commanded position of the given frame relative to the {@link World}-coordinate.
     * Convenience method for {@link #getCommandedCartesianPosition(Frame, Frame)}.
     * 
     * @param frameOnFlange
     *            the frame whose transformation is required
     * @return the position of the given frame relative to the reference frame.
     */
    public LocalFrame getCommandedCartesianPosition(Frame frameOnFlange);


    /**
     * Returns the position information of the given frame relative to a given reference frame.
     *
     * @param frameOnFlange
     *            the frame whose transformation is required
     * @param frameOfReference
     *            the reference frame
     * @return object position information which gives position, current joint position and
     *         redundancy information
     * @see PositionInformation
     */
    public PositionInformation getPositionInformation(Frame frameOnFlange, Frame frameOfReference);


    /**
     * Convenience method for {@link #getPositionInformation(Frame, Frame)}.
     * 
     * @param frameOnFlange
     *            the frame whose transformation is required
     * @return the TCP Position
     */
    public PositionInformation getPositionInformation(Frame frameOnFlange);
}
