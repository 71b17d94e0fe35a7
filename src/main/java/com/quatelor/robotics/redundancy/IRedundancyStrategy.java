/*
 * Declares what a redundancy strategy supplies: inverse kinematics from a frame and load data to
 * joint positions, and forward kinematics from joint positions to a Pose, or to a LocalFrame given
 * a world ObjectFrame. It also reads commanded and measured redundancy either from a RobotObserver
 * or from a Message, and lists the names from getRedundancyDFENames.
 */
package com.quatelor.robotics.redundancy;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.Pose;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.LocalFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;

import java.util.List;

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
