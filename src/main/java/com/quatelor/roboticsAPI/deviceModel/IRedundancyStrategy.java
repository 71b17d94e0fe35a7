package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;

import java.util.List;

/**
 * Cartesian <--> Joint coordinate transformation strategy.
 * 
 */
public interface IRedundancyStrategy
{
    /**
     * Calculates a valid joint position for a given frame and the redundancy that is associated
     * with this frame. The redundancy information can be looked up under the name of the device of
     * the frame via {@link Frame#getRedundancyInformation(String)}.
     * 
     * @param frame
     *            the frame
     * @param loadData
     *            load data of the TCP
     * @return the corresponding JointPosition
     * @see {@link com.quatelor.geometry.Frame#getRedundancyInformation(String) Frame.getRedundancyInformation}
     */
    public JointPosition getInverseKinematicFromFrameAndRedundancy(Frame frame, LoadData loadData);


    /**
     * Extracts information of the commanded redundancy of a given robot observer entity.
     * 
     * @param observer
     *            the observer element from which the redundancy information is extracted
     * @return the extracted redundancy
     * @see {@link com.quatelor.geometry.Frame#getRedundancyInformation(String) Frame.getRedundancyInformation}
     */
    public IRedundancyCollection getCommandedRedundancy(RobotObserver observer);


    /**
     * Extracts information of the measured redundancy of a given robot observer entity. This method
     * is intended for use in implementations of {@link com.quatelor.roboticsAPI.deviceModel.LBR}.
     * 
     * @param observer
     *            the observer element from which the redundancy information is extracted
     * @return the extracted redundancy
     */
    public IRedundancyCollection getMeasuredRedundancy(RobotObserver observer);


    /**
     * Parses commanded redundancy information from a busy answer message that is received in case
     * of a reference request (typically triggered by Motion#invoke of Motion#getNextMotionContainer)
     * 
     * @param message
     *            the message which needs to be parsed
     * @return the redundancy collection parsed from the message
     */
    public IRedundancyCollection parseCommandedRedundancy(Message message);


    /**
     * Parses measured redundancy information from a busy answer message that is received in case of
     * a reference request (typically triggered by Motion#invoke of Motion#getNextMotionContainer).
     * This method is intended for use in implementations of {@link com.quatelor.roboticsAPI.deviceModel.LBR}.
     * 
     * @param message
     *            the message which needs to be parsed
     * @return the redundancy collection parsed from the message
     */
    public IRedundancyCollection parseMeasuredRedundancy(Message message);


    /**
     * Parses redundancy information that is calculated by by the controller's kinematics
     * calculation. This can happen in case a
     * {@link IRedundancyStrategy#getInverseKinematicFromFrameAndRedundancy(Frame, LoadData)} is
     * called in the background thread of the application manager or in case of a reference request.
     * 
     * @param message
     *            the message which needs to be parsed
     * @return the redundancy collection parsed from the message
     */
    public IRedundancyCollection parseCalculatedRedundancy(Message message);


    /**
     * Provides a list of those redundancy DFE names that the implementation of the strategy has the
     * knowledge of.
     * 
     * @return the list of redundancy DFE names
     */
    public List<String> getRedundancyDFENames();
}
