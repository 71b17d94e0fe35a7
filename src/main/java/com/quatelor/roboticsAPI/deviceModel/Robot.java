package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.capabilities.IExtendedCapabilityContainer;
import com.quatelor.device.IJointDevice;
import com.quatelor.device.JointLimits;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.LocalFrame;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObjectUtils;
import com.quatelor.roboticsAPI.geometricModel.SerialKinematics;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;

/**
 * Every operation is delegated to capabilities found through getCapability; the constructor
 * registers this object as its own Robot capability.
 */
public abstract class Robot extends SerialKinematics
{

    /**
     * Constructor.
     * Creates a new Robot object.
     * 
     * @param controller
     *            the controller of the robot
     * @param name
     *            Name of the robot
     */
    public Robot(Controller controller, String name)
    {
        super(controller, name);
        // Registering here makes the robot itself retrievable through its capability container
        // under Robot.class.
        getCapability(IExtendedCapabilityContainer.class).addCapability(Robot.class, this);
    }


    /**
     * Gets the number of joints of the device.
     * 
     * @return the number of joints of the device.
     */
    public final int getJointCount()
    {
        return getCapability(IJointDevice.class).getJointCount();
    }


    /**
     * Gets the current joint position.
     * 
     * @return current joint position.
     */
    public JointPosition getCurrentJointPosition()
    {
        return getCapability(IJointDevice.class).getCurrentJointPosition();
    }


    /**
     * Gets current home position.
     * 
     * @return the current home position.
     */
    public JointPosition getHomePosition()
    {
        return getCapability(IHomePosition.class).getHomePosition();
    }


    /**
     * Sets the "HOME" position reference for a given joint position.
     * Note: "HOME" position is needed by the joint configuration control.
     * The presets of the joint configuration control refer to this home position.
     * 
     * @param jointPosition - the joint position, that set the joint positions of the optimal position.
     */
    public void setHomePosition(JointPosition jointPosition)
    {
        getCapability(IHomePosition.class).setHomePosition(jointPosition);
    }
    
    
    /**
     * Sets the "Home" position reference for an optimal position for a given load and a given 
     * cartesian frame.
     * Note: "HOME" position is needed by the joint configuration control.
     * The presets of the joint configuration control refer to this home position.
     * 
     * @param frame - the given frame, which set the position information where the flange should take the position.
     *                        Note, that only the position, not the orientation should be considered.
     */
    public void setHomePosition(Frame frame)
    {
        // The current load is computed from the objects attached to the flange at call time, so
        // attach tools before setting HOME.
        getCapability(IHomePosition.class).setHomePosition(frame, calculateLoadOnFlange());
    }

    
    /**
     * Returns whether the robot is in home position.
     * 
     * @return {@code true} if home position is reached, {@code false} otherwise
     */
    public boolean isInHome()
    {
        return getCapability(IHomePosition.class).isInHome();
    }
    

    /**
     * Calculates a joint position for the given frame and its redundancy information, taking the
     * load on the flange into account.
     */
    public JointPosition getInverseKinematicFromFrameAndRedundancy(Frame frame)
    {
        // Load is recomputed on every call from what is attached to the flange, so the result
        // depends on the current tool setup.
        return getCapability(IKinematicsCalculator.class).getInverseKinematicsFromFrameAndRedundancy(
                frame, calculateLoadOnFlange());
    }


    /**
     * Calculates a joint position for the given transformation near the corresponding joint
     * position, taking the load on the flange into account.
     */
    public JointPosition getInverseKinematics(ITransformation trafo, JointPosition correspondingJoints)
    {
        // As with the frame-based variant, the load passed along is recomputed at call time.
        return getCapability(IKinematicsCalculator.class).getInverseKinematics(trafo, correspondingJoints,
                calculateLoadOnFlange());
    }


    /**
     * Return the limits of the joints.
     * 
     * @return the joint limits.
     */
    public JointLimits getJointLimits()
    {
        return getCapability(IJointDevice.class).getJointLimits();
    }


    /**
     * Returns the current position of the given frame relative to a given reference frame. The
     * current position is gathered by the robot sensors.
     * 
     * @param frameOnFlange the frame whose transformation is required
     * @param frameOfReference the reference frame
     * @return the position of the given frame relative to the reference frame.
     */
    public LocalFrame getCurrentCartesianPosition(Frame frameOnFlange, Frame frameOfReference)
    {
        return getCapability(IRobotPositionProvider.class).getCurrentCartesianPosition(frameOnFlange,
                frameOfReference);
    }


    /**
     * Returns the current position of the given frame relative to the {@link World}-coordinate.
     * 
     * @param frameOnFlange
     * @return a LocalFrame
     */
    public final LocalFrame getCurrentCartesianPosition(Frame frameOnFlange)
    {
        return getCapability(IRobotPositionProvider.class).getCurrentCartesianPosition(frameOnFlange);
    }


    /**
     * Returns the commanded position of the given frame relative to a given reference frame. The
     * commanded position is gathered by the robot controller.
     * 
     * @param frameOnFlange the frame whose transformation is required
     * @param frameOfReference the reference frame
     * @return the position of the given frame relative to the reference frame.
     */
    public final LocalFrame getCommandedCartesianPosition(Frame frameOnFlange, Frame frameOfReference)
    {
        return getCapability(IRobotPositionProvider.class).getCommandedCartesianPosition(frameOnFlange,
                frameOfReference);
    }


    /**
     * Returns the commanded position of the given frame relative to the {@link World}-coordinate.
     * 
     * @param frameOnFlange
     *            the frame whose transformation is required
     * @return the position of the given frame relative to the {@link World}.
     */
    public final LocalFrame getCommandedCartesianPosition(Frame frameOnFlange)
    {
        return getCapability(IRobotPositionProvider.class).getCommandedCartesianPosition(frameOnFlange);
    }

    
    /**
     * Returns the object position information for the two given frames
     * 
     * @param frameOnFlange
     * @param frameOfReference
     * @return object position information which gives position, current joint position and redundancy information
     * @see PositionInformation
     */
    public final PositionInformation getPositionInformation(Frame frameOnFlange, Frame frameOfReference)
    {
        return getCapability(IRobotPositionProvider.class).getPositionInformation(frameOnFlange, frameOfReference);
    }
    
    
    /**
     * Returns the object position information for the given frame
     * 
     * @param frameOnFlange
     * @return the TCP Position
     */
    public final PositionInformation getPositionInformation(Frame frameOnFlange)
    {
        return getCapability(IRobotPositionProvider.class).getPositionInformation(frameOnFlange);
    }

    /**
     * return the commanded joint position, that value is the commanded value given to the drives.
     * 
     * @return the commanded joint position
     */
    public JointPosition getCommandedJointPosition()
    {
        return getCapability(IJointDevice.class).getCommandedJointPosition();
    }


    /**
     * Returns true if robot is mastered, otherwise false.
     * 
     * @return true if robot is mastered
     */
    public boolean isMastered()
    {
        return getCapability(IPositionMastering.class).isMastered();
    }


    /**
     * Checks if there are active motion commands or not.
     * 
     * @return <b>true</b> if there is an active motion command, <b>false</b> otherwise.
     */
    public boolean hasActiveMotionCommand()
    {
        return getCapability(IMovableDevice.class).hasActiveMotionCommand();
    }


    /**
     * Calculates the load data on the flange taking all attached objects into account.
     * 
     * @return the load data on the flange of the robot.
     */
    public LoadData calculateLoadOnFlange()
    {
        // The load covers all objects attached below the flange frame.
        return PhysicalObjectUtils.calculateLoadDataOnFrame(getFlange());
    }


    /**
     * Check if the given frame contains the redundancy information for this robot.
     * 
     * @param frame
     *            the frame to be tested
     * @return <b>true</b> if the frame contains the redundancy information, <b>false</b> otherwise.
     */
    public boolean checkFrameContainsRedundancy(Frame frame)
    {
        // Without an IResource capability there is no robot name to look up, so the answer is
        // false rather than an exception.
        if (!hasCapability(IResource.class))
        {
            return false;
        }
        String robotId = getUniqueName();

        // Redundancy information is keyed by the robot's unique name; a null frame throws here.
        if (frame.getRedundancyInformation(robotId) == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }


    /**
     * Detaches all children from the flange frame of the robot.
     */
    public void detachChildrenFromFlange()
    {
        // Detaching changes what calculateLoadOnFlange returns for later kinematics and HOME
        // calls.
        detachChildren(getFlange());
    }
    
    /**
     * Checks if the device is ready to move
     * 
     * @return true if the device is ready to move
     */
    public boolean isReadyToMove()
    {
        return getCapability(IMovableDevice.class).isReadyToMove();
    }
    
    
    /**
     * Calculates a cartesian pose for the given joint positions.
     * 
     * @param position
     *            the position to calculate the pose for
     * @return the cartesian pose
     */
    public final Pose getForwardKinematics(JointPosition position)
    {
        // Forward kinematics also uses the current flange load, so identical joint positions can
        // give different poses after tools are attached or detached.
        return getCapability(IKinematicsCalculator.class).getForwardKinematics(position,
            calculateLoadOnFlange());
    }    
    
}
