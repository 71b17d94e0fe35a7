package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.deviceModel.MasteringAction;
import com.quatelor.roboticsAPI.deviceModel.MasteringCheckResult;
import com.quatelor.roboticsAPI.deviceModel.MasteringDeviceState;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;
import com.quatelor.roboticsAPI.sensorModel.TorqueSensorData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Interface for the controller position mastering capability.
 */
public interface IPositionMastering
{
    /**
     * @param toolId
     *            ID of the tool for which the information is requested.
     * @return the mastering info which includes the mastering state of all axes.
     */
    public PositionMasteringInfo getMasteringInfo(String toolId);

    /**
     * Get the states master/not mastered for all joints.
     * The master state of an axis indicates whether the joint has encoder references or
     * has been set to a fixed position at least once using
     * method {@link #setPosition(int, String, double, double, double)} or {@link #setPosition(int, String, double)}
     * and thus the joint position can be determined accurately.
     * 
     * @return array of the master states. The index of the array corresponds to the joint index.
     *         true means mastered, false means not mastered.
     */
    public boolean[] getMasteringStates();

    /**
     * Get the mastering state of a controller.
     * The mastering state of a controller indicates if all joints have encoders reference or
     * has been set to a fixed position at least once using the method
     * {@link #setPosition(int, String, double, double, double)} and thus the joint position can be accurately determined.
     * 
     * @return returns true if the controller is mastered.
     */
    public boolean isMastered();

    /**
     * Unmasters the given joint.
     * 
     * @param joint
     *            the joint number
     */
    public void unmasterPosition(int joint);

    /**
     * Get the position range state.
     * 
     * @param joint
     *            the joint number
     * @return the position range
     * @throws PositionRangeException
     */
    public PositionRange getPositionRangeState(int joint) throws PositionRangeException;

    /**
     * Get the mastering status.
     * 
     * @return the mastering status
     */
    public MasteringDeviceState getMasteringDeviceState();

    /**
     * Enable / disable controller internal control of reference position.
     * Do not change this unless you know what you are doing!
     * 
     * @param joint
     *            the joint number
     * @param enable
     *            true: enable, false: disable
     */
    public void setStandardPositionControllerRequest(int joint, boolean enable);

    /**
     * Reset a previous event notch.
     * 
     * @param joint
     *            the joint number
     */
    public void resetNotchDetection(int joint);

    /**
     * Activate event notch detection.
     * 
     * @param joint
     *            the joint number
     */
    public void activateNotchDetection(int joint);

    /**
     * Query event notch.
     * 
     * @param joint
     *            the joint number
     * @return the state of notch
     */
    public boolean isNotchDetected(int joint);

    /**
     * Masters axes. In case of an axis group only the first axis is mastered and all other axes within the axis group are calculated and set accordingly.
     * 
     * @param joint
     *            joint to be used for master search
     * @param masteringMethod
     *            method used to master the controller
     * @param timeout
     *            the time the controller has for mastering before it is stopped and an exception is thrown
     */
    public void masterPosition(int joint, MasteringMethod masteringMethod, int timeout);

    /**
     * Masters the given joint. In case of an axis group only the first axis is mastered and all other axes within the axis group are calculated and set
     * accordingly. Once the joint is mastered the given tool offset is set to the controller.
     * 
     * @param joint
     *            joint to be mastered
     * @param toolId
     *            ID of the tool for which the offset is determined successfully.
     * @param masteringMethod
     *            method used to master the controller
     * @param timeout
     *            the time the controller has for mastering before it is stopped and an exception is thrown
     */
    public void masterPosition(int joint, String toolId, MasteringMethod masteringMethod, int timeout);

    /**
     * Masters the given joint. In case of an axis group only the first axis is mastered and all other axes within the axis group are calculated and set
     * accordingly. Once the joint is mastered the given tool offset is set to the controller.
     * 
     * @param joint
     *            joint to be mastered
     * @param toolId
     *            ID of the tool for which the offset is determined successfully.
     * @param mastpos
     *            the mastering position for the joint
     * @param torqueThresholds
     *            specific torque thresholds to be applied in mastering for this robot
     * @param loadData
     *            the load data of the TCP
     * @param masteringMethod
     *            method used to master the controller
     * @param timeout
     *            the time the controller has for mastering before it is stopped and an exception is thrown
     */
    public void masterPosition(int joint, String toolId, JointPosition mastpos, TorqueSensorData torqueThresholds, LoadData loadData,
            MasteringMethod masteringMethod, int timeout);

    /**
     * Learns the tool offset for a joint given by the controller.
     * 
     * @param joint
     *            joint to be used for offset determination
     * @param toolId
     *            ID of the tool for which the offset is determined.
     * @param mastpos
     *            the mastering position for the joint
     * @param torqueThresholds
     *            specific torque thresholds to be applied for this robot
     * @param loadData
     *            the load data of the TCP
     * @param masteringMethod
     *            method used to learn the offset
     * @param timeout
     *            the time the controller has for learning before it is stopped and an exception is thrown
     * @return the validity of the determined tool offset
     */
    public ToolOffsetValidity learnToolOffset(int joint, String toolId, JointPosition mastpos, TorqueSensorData torqueThresholds, LoadData loadData,
            MasteringMethod masteringMethod, int timeout);

    /**
     * Verifies the mastering of the given joint.
     * 
     * @param joint
     *            the joint controller is to be checked
     * @param toolId
     *            ID of the tool to be used for the check.
     * @param mastpos
     *            the mastering position for the joint
     * @param torqueThresholds
     *            specific torque thresholds to be applied in the check for this robot
     * @param loadData
     *            the load data of the TCP
     * @param masteringMethod
     *            method used to do the check
     * @param checkTimeout
     *            the time the controller has for the check before it is stopped and an exception is thrown
     * @return the result of the check
     */
    public MasteringCheckResult checkMastering(int joint, String toolId, JointPosition mastpos, TorqueSensorData torqueThresholds, LoadData loadData,
            MasteringMethod masteringMethod, int checkTimeout);

    /**
     * Moves the robot's joint to the nearest position where the controller is mastered.
     * 
     * @param joint
     *            the robot's joint
     */
    public void restorePosition(int joint);

    /**
     * Correction of the drive position by setting the position to a fixed value.
     * 
     * @param joint
     *            joint to be set
     * @param toolId
     *            ID of the tool for which the the given position is to be reference.
     * @param position
     *            The current position of the joint in radians or meters (for prismatic joints).
     * @param maxJointPosition
     *            the maximum allowed position of the joint in radians or meters.
     * @param minJointPosition
     *            the minimum allowed position of the joint in radians or meters.
     */
    public void setPosition(int joint, String toolId, double position, double maxJointPosition, double minJointPosition);

    /**
     * Correction of the drive position by setting the position to a fixed value.
     * 
     * @param joint
     *            joint to be set
     * @param toolId
     *            ID of the tool for which the the given position is to be set.
     * @param position
     *            The current position of the joint in radians or meters (for prismatic joints)
     */
    public void setPosition(int joint, String toolId, double position);

    /**
     * Sets the values for the tool offsets for a given tool Id.
     * 
     * @param joint
     *            the joint to be set
     * @param toolId
     *            ID of the tool for which the tool offsets are set.
     * @param offset
     *            the tool offset in rad or m (in case of a prismatic joint)
     */
    public void setToolOffset(int joint, String toolId, double offset);

    /**
     * Save the mastering relevant data on the device.
     */
    public void saveOnDevice();

    /**
     * Get the Mames offset for each axis of the controller.
     * 
     * @return the array of MAMES offsets
     */
    public double[] getMamesOffsets();

    /**
     * Returns the mastering config of the given tool ID.
     * 
     * @param toolId
     *            a tool ID
     * @return a MasteringConfig instance
     */
    public MasteringConfig getMasteringConfig(String toolId);

    /**
     * @return the IDs of the tools that have a mastering configuration
     */
    public ArrayList<String> getToolIds();

    /**
     * Deletes the mastering data of the given tool.
     * 
     * @param toolId
     *            ID of the tool to delete
     */
    public void deleteTool(String toolId);

    /**
     * Sets whether the HMI is the source of mastering.
     * 
     * @param isHmiSourceOfMastering
     */
    public void setIsHmiSourceOfMastering(boolean isHmiSourceOfMastering);

    /**
     * @return true if the HMI is the source of mastering.
     */
    public boolean isHmiSourceOfMastering();

    /**
     * This method logs the Mastering action to the Log.
     * 
     * @param action
     *            the mastering action
     */
    public void logSourceOfMastering(MasteringAction action);

    /**
     * Returns a map of all coupled joints per robot joint.
     * 
     * @return a map of {joint index to coupled joint index}.
     */
    @java.lang.SuppressWarnings("squid:S00100")
    public Map<Integer, int[]> getCoupledJoints();
}
