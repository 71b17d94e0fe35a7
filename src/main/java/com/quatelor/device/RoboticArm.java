package com.quatelor.device;

import com.quatelor.capabilities.IExtendedCapabilityContainer;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.Pose;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.LocalFrame;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObjectUtils;
import com.quatelor.roboticsAPI.geometricModel.SerialKinematics;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.threading.TaskContext;

/**
 * Implementation of a {@link SerialKinematics} Device, used for controlling robot joints.
 * <p>
 * <b>RoboticArm represents axes like</b>
 * </p>
 * <ul>
 * <li>Gantry Robots</li>
 * <li>Articulated Robots</li>
 * <li>other SerialKinematics with the correct Drive requirements</li>
 * </ul>
 * 
 */
public class RoboticArm extends SerialKinematics
{

    /**
     * Initializes an {@link RoboticArm} Device.
     * 
     * @param serialKinematicsModelObject
     *            the name of the device
     */
    public RoboticArm(final String serialKinematicsModelObject)
    {
        // The arm registers itself in its capability container under RoboticArm.class, so
        // getCapability(RoboticArm.class) returns this instance. The super call must come first
        // because the container is only reachable after construction.
        super(serialKinematicsModelObject);
        ((IExtendedCapabilityContainer) getCapability(IExtendedCapabilityContainer.class)).addCapability(RoboticArm.class, this);
    }

    /**
     * Returns the number of joints of this Device.
     * 
     * @return number of joints
     */
    public final int getJointCount()
    {
        // This and the other delegating getters look up the capability on every call and cache
        // nothing.
        return getCapability(IJointDevice.class).getJointCount();
    }

    /**
     * Returns the current joint position.
     * 
     * @return current joint position
     * @see IJointDevice#getCurrentJointPosition()
     */
    public JointPosition getCurrentJointPosition()
    {
        return getCapability(IJointDevice.class).getCurrentJointPosition();
    }

    /**
     * Returns the home position of the Device.
     * 
     * @return the home position
     * @see IHomePosition#getHomePosition()
     */
    public JointPosition getHomePosition()
    {
        return getCapability(IHomePosition.class).getHomePosition();
    }

    /**
     * Sets the home position.
     * 
     * @param homePos
     *            new home position
     * @see IHomePosition#setHomePosition(JointPosition)
     */
    public void setHomePosition(final JointPosition homePos)
    {
        // Only application tasks may change the home position, background tasks must not.
        if (isTaskAnApplication())
        {
            // Logging happens only after the setter returns, so a failed update is never logged as
            // a change.
            getCapability(IHomePosition.class).setHomePosition(homePos);
            SCENEGRAPH_LOG.info("Home position of {} \"{}\" changed to Joint Position {}.", this.getClass().getName(), getName(), homePos);
        }
        else
        {
            // A task counts as a background task when no motion execution service is registered
            // for it. In that case the home position stays unchanged.
            throw new IllegalStateException("Home position must not be set in a BackgroundTask");
        }
    }

    /**
     * Sets the home position via the Frame.
     * 
     * @param home
     *            the new home position
     * @see IHomePosition#setHomePosition(Frame, LoadData)
     */
    public void setHomePosition(final Frame home)
    {
        // Only application tasks may change the home position, background tasks must not.
        if (isTaskAnApplication())
        {
            // The flange load is computed at call time, so objects currently attached to the
            // flange affect the resulting home joints.
            getCapability(IHomePosition.class).setHomePosition(home, calculateLoadOnFlange());
            SCENEGRAPH_LOG.info("Home position of {} \"{}\" changed to Frame \"{}\".", this.getClass().getName(), getName(), home);
        }
        else
        {
            throw new IllegalStateException("Home position must not be set in a BackgroundTask");
        }
    }

    /**
     * Calculates the inverse kinematic for the Frame of the flange and a given the redundancy data.
     * 
     * @param frame
     *            the Frame from the roboter flange
     * @return the calculated JointPosition
     * @see IKinematicsCalculator#getInverseKinematicsFromFrameAndRedundancy(Frame, LoadData)
     */
    public JointPosition getInverseKinematicFromFrameAndRedundancy(final Frame frame)
    {
        // The flange load is recomputed on each call, so the result reflects whatever is attached
        // at that moment. The same holds for the other kinematics methods.
        return getCapability(IKinematicsCalculator.class).getInverseKinematicsFromFrameAndRedundancy(frame, calculateLoadOnFlange());
    }

    /**
     * Calculates the inverse kinematic solution for a given transformation and a starting guess for the redundancy.
     * 
     * @param transformationOnFlange
     *            the transformation that will be moved to
     * @param referenceJointPosition
     *            the joint position used to calculate the redundancy
     * @return the calculated joint position
     * @see IKinematicsCalculator#getInverseKinematics(ITransformation, JointPosition, LoadData)
     */
    public JointPosition getInverseKinematics(
            final ITransformation transformationOnFlange, final JointPosition referenceJointPosition)
    {
        return getCapability(IKinematicsCalculator.class).getInverseKinematics(transformationOnFlange, referenceJointPosition,
                calculateLoadOnFlange());
    }

    /**
     * Returns the joint limits of the Device.
     * 
     * @return the joint limits
     */
    public JointLimits getJointLimits()
    {
        return getCapability(IJointDevice.class).getJointLimits();
    }

    /**
     * Returns the position of the frame on the flange <code>frameOnFlange</code> relative to <code>referenceFrame</code>.
     * 
     * @param frameOnFlange
     *            a frame on the flange of the endeffector of this <code>RoboticArm</code>.
     * @param referenceFrame
     *            a reference frame to specify the origin of the position
     * @return the position of <code>frameOnFlange</code> relative to <code>referenceFrame</code>
     * @see IRobotPositionProvider#getCurrentCartesianPosition(Frame, Frame)
     */
    public LocalFrame getCurrentCartesianPosition(final Frame frameOnFlange, final Frame referenceFrame)
    {
        return getCapability(IRobotPositionProvider.class).getCurrentCartesianPosition(frameOnFlange, referenceFrame);
    }

    /**
     * Returns the position of the frame on the flange <code>frameOnFlange</code> relative to the robot base frame.
     * 
     * @param frameOnFlange
     *            a frame on the flange of the endeffector of this <code>RoboticArm</code>.
     * @return the position of <code>frameOnFlange</code> relative to the robot base frame
     * @see IRobotPositionProvider#getCurrentCartesianPosition(Frame)
     */
    public final LocalFrame getCurrentCartesianPosition(final Frame frameOnFlange)
    {
        return getCapability(IRobotPositionProvider.class).getCurrentCartesianPosition(frameOnFlange);
    }

    /**
     * Returns the commanded position of the frame on the flange <code>frameOnFlange</code> relative to the <code>referenceFrame</code>, i.e., the
     * position which is currently interpolated in motion.
     * 
     * @param frameOnFlange
     *            a frame on the flange of the endeffector of this <code>RoboticArm</code>.
     * @param referenceFrame
     *            a reference frame to specify the origin of the position
     * @return the position of <code>frameOnFlange</code> relative to <code>referenceFrame</code>
     * @see IRobotPositionProvider#getCommandedCartesianPosition(Frame, Frame)
     */
    public final LocalFrame getCommandedCartesianPosition(final Frame frameOnFlange, final Frame referenceFrame)
    {
        return getCapability(IRobotPositionProvider.class).getCommandedCartesianPosition(frameOnFlange, referenceFrame);
    }

    /**
     * Returns the commanded position of the frame on the flange <code>frameOnFlange</code> relative to the robot base frame.
     * 
     * @param frameOnFlange
     *            a frame on the flange of the endeffector of this <code>RoboticArm</code>.
     * @return the commanded position of <code>frameOnFlange</code>
     * @see com.quatelor.device.IRobotPositionProvider#getCommandedCartesianPosition(Frame)
     */
    public final LocalFrame getCommandedCartesianPosition(final Frame frameOnFlange)
    {
        return getCapability(IRobotPositionProvider.class).getCommandedCartesianPosition(frameOnFlange);
    }

    /**
     * Returns the position information for the given frames.
     * 
     * @param positionReferenceFrame
     *            a frame on the flange of the endeffector
     * @param flangeReferenceFrame
     *            a reference frame
     * @return the position information for the given frames
     * @see com.quatelor.device.IRobotPositionProvider#getPositionInformation(Frame, Frame)
     */
    public final PositionInformation getPositionInformation(final Frame positionReferenceFrame, final Frame flangeReferenceFrame)
    {
        // The capability takes the reference frame first, so the arguments are passed in the
        // reverse of this method's parameter order.
        return getCapability(IRobotPositionProvider.class).getPositionInformation(flangeReferenceFrame, positionReferenceFrame);
    }

    /**
     * Returns the position information of the given frame relative to the robot base frame.
     * 
     * @param positionReferenceFrame
     *            a frame on the flange of the endeffector
     * @return the position information relative to the robot base frame
     * @see com.quatelor.device.IRobotPositionProvider#getPositionInformation(Frame)
     */
    public final PositionInformation getPositionInformation(final Frame positionReferenceFrame)
    {
        return getCapability(IRobotPositionProvider.class).getPositionInformation(positionReferenceFrame);
    }

    /**
     * Returns the commanded joint position of the {@link RoboticArm}.
     * 
     * @return the commanded joint position which is currently interpolated in motion.
     * @see IJointDevice#getCommandedJointPosition()
     */
    public JointPosition getCommandedJointPosition()
    {
        return getCapability(IJointDevice.class).getCommandedJointPosition();
    }

    /**
     * Returns the mastering state of the robot.
     * 
     * @return mastering state of the current {@link RoboticArm}
     */
    public boolean isMastered()
    {
        return getCapability(IPositionMastering.class).isMastered();
    }

    /**
     * Returns true if there is an active motion command for the {@link RoboticArm}.
     * 
     * @return true If there is a motion command running even if the motion is stopped. False otherwise.
     * @see IMovableDevice#hasActiveMotionCommand()
     */
    public boolean hasActiveMotionCommand()
    {
        return getCapability(IMovableDevice.class).hasActiveMotionCommand();
    }

    /**
     * Calculates the load data for the current {@link RoboticArm}.
     * 
     * @return the calculated {@link LoadData}
     */
    public LoadData calculateLoadOnFlange()
    {
        // The load is derived from the flange frame by PhysicalObjectUtils each time this is
        // called, and the result is not stored.
        return PhysicalObjectUtils.calculateLoadDataOnFrame(getFlange());
    }

    /**
     * Returns false, if this device has no resource name or no redundancy information for it is saved in the frame.
     * 
     * @param frame
     *            the frame for checking the redundancy information
     * @return true, if the frame contains redundancy information for this device
     */
    public boolean checkFrameContainsRedundancy(final Frame frame)
    {
        // Redundancy information is keyed by the resource name. Without an IResource capability
        // there is no key, so the method answers false instead of throwing.
        if (! hasCapability(IResource.class))
        {
            return false;
        }

        final String name = this.getCapability(IResource.class).getName();
        // A null frame throws NullPointerException here; only a missing entry for this name yields
        // false.
        if (frame.getRedundancyInformation(name) == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns true, if the robot is in home position.
     * 
     * @see IHomePosition#isInHome()
     * 
     * @return true, if the current position of the robot is in home position
     */
    public boolean isInHome()
    {
        return getCapability(IHomePosition.class).isInHome();
    }

    /**
     * Detaches all children from the flange.
     * 
     * @see SerialKinematics#detachChildren
     * 
     */
    public void detachChildrenFromFlange()
    {
        // Only children of the flange are detached; objects attached elsewhere on the arm are
        // kept.
        this.detachChildren(getFlange());
    }

    /**
     * Returns true if the robot is ready to move, false otherwise.
     * 
     * @see IMovableDevice#isReadyToMove()
     * @return If the robot is ready to move.
     */
    public boolean isReadyToMove()
    {
        return getCapability(IMovableDevice.class).isReadyToMove();
    }

    /**
     * Calculates forward kinematics (position of the end effector) for the given joint positions.
     * 
     * @param jointPosition
     *            joint position under consideration
     * @return corresponding pose data of the end effector.
     */
    public final Pose getForwardKinematics(final JointPosition jointPosition)
    {
        return getCapability(IKinematicsCalculator.class).getForwardKinematics(jointPosition, calculateLoadOnFlange());
    }

    /**
     * Calculates forward kinematics (position of the end effector) relative to the root frame for the given joint positions.
     * 
     * @param jointPosition
     *            joint position under consideration
     * @return corresponding frame data of the end effector.
     */
    public final LocalFrame getForwardKinematicsFrame(final JointPosition jointPosition)
    {
        // Unlike getForwardKinematics, the result is a LocalFrame parented to the arm's root
        // frame.
        return getCapability(IKinematicsCalculator.class).getForwardKinematics(jointPosition, calculateLoadOnFlange(), getRootFrame());
    }

    /**
     * Whether the task is an application depends on the calling thread's TaskContext. It is an
     * application exactly when a task-specific motion execution service exists.
     */
    private static boolean isTaskAnApplication()
    {
        final IMotionExecutionService motionService = TaskContext.get().getTaskSpecific(IMotionExecutionService.class);
        return motionService != null;
    }

    /**
     * Gets the joint constraints of the motion device
     * 
     * @return double array with one entry per joint
     * @see IMotionConstraints#getMaxJointSpeed()
     */
    public double[] getMaxJointSpeed()
    {
        // The array holds one entry per joint and is returned as the capability provides it.
        return getCapability(IMotionConstraints.class).getMaxJointSpeed();
    }

    /**
     * See {@link #getMaxJointSpeed()}.
     * 
     * @see IMotionConstraints#getMaxJointAcceleration()
     * @see #getMaxJointSpeed()
     */
    public double[] getMaxJointAcceleration()
    {
        return getCapability(IMotionConstraints.class).getMaxJointAcceleration();
    }

    /**
     * See {@link #getMaxJointSpeed()}.
     * 
     * @see IMotionConstraints#getMaxJointJerk()
     * @see #getMaxJointSpeed()
     */
    public double[] getMaxJointJerk()
    {
        return getCapability(IMotionConstraints.class).getMaxJointJerk();
    }

    /**
     * Returns the Maximum TCP translation speed in m/s
     * 
     * @return the maximum TCP translation speed in m/s
     * @see IMotionConstraints#getMaxCartesianTranslationSpeed()
     * @see #getMaxJointSpeed()
     */
    public double getMaxCartesianTranslationSpeed()
    {
        return getCapability(IMotionConstraints.class).getMaxCartesianTranslationSpeed();
    }

    /**
     * Returns the Maximum TCP rotation speed in rad/s
     * 
     * @return the maximum TCP rotation speed in rad/s
     * @see IMotionConstraints#getMaxCartesianRotationSpeed()
     * @see #getMaxJointSpeed()
     */
    public double getMaxCartesianRotationSpeed()
    {
        return getCapability(IMotionConstraints.class).getMaxCartesianRotationSpeed();
    }

    /**
     * Returns the Maximum TCP translation acceleration in m/s^2
     * 
     * @return the maximum TCP translation acceleration in m/s^2
     * @see IMotionConstraints#getMaxCartesianTranslationAcceleration()
     * @see #getMaxJointSpeed()
     */
    public double getMaxCartesianTranslationAcceleration()
    {
        return getCapability(IMotionConstraints.class).getMaxCartesianTranslationAcceleration();
    }

    /**
     * Returns the Maximum TCP rotation acceleration in rad/s^2
     * 
     * @return the maximum TCP rotation acceleration in rad/s^2
     * @see IMotionConstraints#getMaxCartesianRotationAcceleration()
     * @see #getMaxJointSpeed()
     */
    public double getMaxCartesianRotationAcceleration()
    {
        return getCapability(IMotionConstraints.class).getMaxCartesianRotationAcceleration();
    }

    /**
     * Returns the Maximum TCP translation jerk in m/s^3
     * 
     * @return the maximum TCP translation jerk in m/s^3
     * @see IMotionConstraints#getMaxCartesianTranslationJerk()
     * @see #getMaxJointSpeed()
     */
    public double getMaxCartesianTranslationJerk()
    {
        return getCapability(IMotionConstraints.class).getMaxCartesianTranslationJerk();
    }

    /**
     * Returns the Maximum TCP rotation jerk in rad/s^3
     * 
     * @return the maximum TCP rotation jerk in rad/s^3
     * @see IMotionConstraints#getMaxCartesianRotationJerk()
     * @see #getMaxJointSpeed()
     */
    public double getMaxCartesianRotationJerk()
    {
        return getCapability(IMotionConstraints.class).getMaxCartesianRotationJerk();
    }
}
