package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

/**
 * Interface for components that calculate kinematic data from cartesian coordinates and
 * redundancies or vice versa.
 * 
 */
public interface IKinematicsCalculator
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
     * @see Frame#getRedundancyInformation(String)
     */
    public JointPosition getInverseKinematicsFromFrameAndRedundancy(Frame frame, LoadData loadData);


    /**
     * Calculates a valid joint position for a given frame ( {@link ITransformation} ) and a
     * corresponding joint position. Specifying if the joint position should be near to the
     * corresponding joint position or not is controlled by a corresponding parameter in the MetaData
     * 
     * @param trafo
     *            the trafo, without redundancy
     * @param correspondingJoints
     *            the current joint position
     * @param loadData
     *            load data of the TCP
     * @return the corresponding JointPosition
     */
    public JointPosition getInverseKinematics(ITransformation trafo, JointPosition correspondingJoints,
        LoadData loadData);


    /**
     * Calculates a cartesian pose for the given joint positions on the flange coordinate system.
     * 
     * @param position
     *            the position to calculate the pose for
     * @param loadData
     *            load data of the TCP
     * @return the cartesian pose
     */
    Pose getForwardKinematics(JointPosition position, LoadData loadData);
}
