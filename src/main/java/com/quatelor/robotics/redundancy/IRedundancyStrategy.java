package com.quatelor.robotics.redundancy;

import com.quatelor.device.common.JointPosition;
import com.quatelor.device.common.Pose;
import com.quatelor.geometry.Frame;
import com.quatelor.geometry.IRedundancyCollection;
import com.quatelor.geometry.LoadData;
import com.quatelor.geometry.LocalFrame;
import com.quatelor.geometry.ObjectFrame;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;

import java.util.List;

/**
 * Converts between frames and joint positions for a kinematics with redundancy, and reads that
 * redundancy from an observer or a message.
 */
public interface IRedundancyStrategy {

    JointPosition getInverseKinematicFromFrameAndRedundancy(Frame frame, LoadData loadData);

    Pose getForwardKinematics(JointPosition ipoJointPos, LoadData loadData);

    LocalFrame getForwardKinematics(JointPosition ipoJointPos, LoadData loadData, ObjectFrame world);

    IRedundancyCollection getCommandedRedundancy(RobotObserver observer);

    IRedundancyCollection getMeasuredRedundancy(RobotObserver observer);

    IRedundancyCollection parseCommandedRedundancy(Message message);

    IRedundancyCollection parseMeasuredRedundancy(Message message);

    List<String> getRedundancyDFENames();

}
