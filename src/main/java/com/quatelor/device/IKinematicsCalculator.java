package com.quatelor.device;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.Pose;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.LocalFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

/**
 * Contains methods to calculate the forward- and inverse kinematics for the robot.
 * 
 */
public interface IKinematicsCalculator
{

    /**
     * Calculates the inverse kinematics of a frame on the robot flange. The inverse kinematics is not unique. You can pick a valid JointPosition by
     * refering to redundancy information included in the frame.
     * 
     * @param frameOnFlange
     *            frame on the flange
     * @param loadData
     *            load data for the inverse kinematics calculation
     * @return corresponding JointPosition to reach the specified frameOnFlange
     */
    public JointPosition getInverseKinematicsFromFrameAndRedundancy(Frame frameOnFlange, LoadData loadData);

    /**
     * Calculates the inverse kinematic solution for a given transformation and a starting guess for the redundency.
     * 
     * @param transformationOnFlange
     *            the transformation that will be moved to
     * @param referenceJointPosition
     *            the joint position used to calculate the redundancy
     * @param loadData
     *            load data for the inverse kinematics calculation
     * @return corresponding Joint Position to reach the specified transformationOnFlange
     */
    public JointPosition getInverseKinematics(
            ITransformation transformationOnFlange, JointPosition referenceJointPosition, LoadData loadData);

    /**
     * Calculates forward kinematics (position of the end effector) for the given joint positions.
     * 
     * @param jointPosition
     *            joint position under consideration
     * @param loadData
     *            load data for the forward kinematics calculation
     * 
     * @return corresponding pose data of the end effector.
     */
    public Pose getForwardKinematics(JointPosition jointPosition, LoadData loadData);

    /**
     * Calculates forward kinematics (position of the end effector) for the given joint positions.
     * 
     * @param jointPosition
     *            joint position under consideration
     * @param loadData
     *            load data for the forward kinematics calculation
     * @param parentFrame
     *            the parent of the resulting {@link LocalFrame}
     * 
     * @return corresponding frame of the end effector.
     */
    public LocalFrame getForwardKinematics(JointPosition jointPosition, LoadData loadData, ObjectFrame parentFrame);
}
