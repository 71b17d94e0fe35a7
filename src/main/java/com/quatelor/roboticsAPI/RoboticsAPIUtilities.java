package com.quatelor.roboticsAPI;

import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.JointConfigurationInformation;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SceneGraphObject;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

import java.util.List;

/**
 * {@link RoboticsAPIUtilities} serves as a container for methods as shortcuts for common functions, e.g. searching for
 * contextual robots, etc.
 * 
 */
public final class RoboticsAPIUtilities
{
    /**
     * Not instantiable; all members are static.
     */
    private RoboticsAPIUtilities()
    {
    }

    /**
     * Tries to resolve the device based on the required frame
     * 
     * @param deviceClass
     *        the needed {@link Device} class type
     * @param frame
     *        the {@link AbstractFrame} to start searching on
     * @return the found device, if not found returns {@code null}
     */
    public static <T extends Device> T trySearchDevice(Class<T> deviceClass, AbstractFrame frame)
    {
        // frame is checked before deviceClass, so when both are null the message names frame.
        if (frame == null)
        {
            throw new IllegalArgumentException("frame is null");
        }
        else if (deviceClass == null)
        {
            throw new IllegalArgumentException("deviceClass is null");
        }
        AbstractFrame current = frame;
        // Walks up the parent chain starting with frame itself and returns the nearest owner that
        // matches deviceClass. Only ObjectFrames carry an owner to test.
        do
        {
            if (current instanceof ObjectFrame)
            {
                if (deviceClass.isInstance(((ObjectFrame) current).getOwner()))
                {
                    return (T) ((ObjectFrame) current).getOwner();
                }
            }
            current = current.getParent();
        }
        while (current != null);
        return null;
    }

    /**
     * Searches the corresponding device for given frame.
     * 
     * @param deviceClass
     *        device class type
     * @param frame
     *        the frame to search corresponding device for
     * @return the corresponding {@link Device}
     */
    public static <T extends Device> T searchDevice(Class<T> deviceClass, AbstractFrame frame)
    {
        T device = trySearchDevice(deviceClass, frame);
        if (device == null)
        {
            // trySearchDevice has already rejected null arguments, so frame and deviceClass are
            // non-null here.
            throw new IllegalStateException("Frame '" + frame + "' is not attached to a device of type "
                    + deviceClass.getSimpleName());
        }
        return device;
    }

    /**
     * Resolves the robot based on the required frame
     * 
     * @param frame
     *        the {@link AbstractFrame} to start searching on
     * @return the found robot; throws {@link IllegalStateException} if none is found
     */
    public static Robot searchRobot(AbstractFrame frame)
    {
        return searchDevice(Robot.class, frame);
    }

    /**
     * Determines the name of a {@link Tool} attached to the given {@link Robot}. Searches through all objects owned by
     * the owner of the flange {@link ObjectFrame} of the robot excluding the robot itself. The first found
     * {@link SceneGraphObject} other than the robot, most probably a {@link Tool}, will be taken.
     * 
     * @param robot
     *        {@link Robot} to search tool for.
     * @return name of the {@link Tool} found. or null if no tool was found.
     */
    public static String determineToolName(Robot robot)
    {
        // The remove below mutates the list returned by allObjects, so that list must be
        // modifiable.
        List<SceneGraphObject> flangeAttachments = robot.getFlange().getOwner().allObjects();
        // Removes the robot so it is not reported as its own tool; only its first occurrence is
        // removed.
        flangeAttachments.remove(robot);
        if (!flangeAttachments.isEmpty())
        {
            // With several attachments, the first in list order wins.
            return flangeAttachments.iterator().next().getName();
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the joint position for the destination frame of a Cartesian position.<br>
     * The inverse kinematic is computed using the joint position associated with the given frame, if any.
     * 
     * @param defaultMotionFrame
     *        the default motion frame of the used tool
     * @param destination
     *        the destination frame of the cartesian position
     * @return the joint position associated with the position frame
     */
    public static JointPosition getJointsForDestination(ObjectFrame defaultMotionFrame, AbstractFrame destination)
    {
        // Fails before any transformation is computed when destination has no static path to the
        // world root.
        if (!destination.hasStaticPathTo(World.Current.getRootFrame()))
        {
            throw new IllegalStateException(
                    "Cannot perform a cartesian PTP to a frame that is not statically connected to the world!");
        }

        // The robot is found from the motion frame, not from the destination.
        Robot robot = searchRobot(defaultMotionFrame);

        // Flange target = base-to-destination composed with motion-frame-to-flange. For example, a
        // motion frame 100 mm along the flange z axis with no rotation puts the flange target 100
        // mm back along the destination's z axis.
        ITransformation base2Dest = robot.getRootFrame().transformationTo(destination);
        ITransformation mcp2flange = robot.getFlange().transformationTo(defaultMotionFrame).invert();
        ITransformation newFlangePos = base2Dest.compose(mcp2flange);

        // Joint hints stored on destination, if any, are handed to the inverse kinematic;
        // otherwise null is passed.
        return robot.getInverseKinematics(newFlangePos, getCorrespondingJoints(robot, destination));
    }

    /**
     * Returns the {@link JointPosition} associated with a certain Cartesian position represented by a given frame.
     * 
     * @param device
     *        the device the position is related to
     * @param frame
     *        the frame the way point is related to
     * @return the related {@link JointPosition}
     */
    public static JointPosition getCorrespondingJoints(Device device, AbstractFrame frame)
    {
        JointPosition correspondingJoints = null;
        // The key is device name, '@', controller name: device 'R1' on controller 'C1' gives
        // 'R1@C1'. A value of any other type under that key yields null.
        Object info = frame.getAdditionalParameter(device.getName() + "@" + device.getController().getName());
        if (info instanceof JointConfigurationInformation)
        {
            correspondingJoints = ((JointConfigurationInformation) info).getJointPosition();
        }

        return correspondingJoints;
    }

    /**
     * Returns the attached {@link Robot} if the given {@link AbstractFrame} is attached between or directly to the
     * flange of the {@link Robot}. If none or any other robot is in the hierarchy, null is returned.
     * 
     * @param frame
     *        {@link AbstractFrame} to be checked.
     * @return the {@link Robot} related to the given {@link AbstractFrame} or null if frame is not attached to any
     *         robot's flange directly (compare {@link Robot#getFlange()}).
     */
    public static Robot getRobotIfFrameIsAttachedToFlange(AbstractFrame frame)
    {
        // Finds the nearest robot on the parent chain, then requires the flange to lie on that
        // same chain. Robot frames that are not under the flange give null.
        Robot robotAttachedToFrame = trySearchDevice(Robot.class, frame);
        if (robotAttachedToFrame != null)
        {
            AbstractFrame flangeFrame = robotAttachedToFrame.getFlange();
            AbstractFrame currentFrame = frame;
            do
            {
                // Identity comparison, so the flange frame itself counts as attached.
                if (currentFrame == flangeFrame)
                {
                    return robotAttachedToFrame;
                }
                currentFrame = currentFrame.getParent();
            }
            while (currentFrame != null);
            return null;
        }
        else
        {
            return null;
        }
    }
}
