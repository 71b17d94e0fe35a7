package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.functional.SpatialObjectPredicates;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;

import java.util.function.Predicate;

/**
 * The utility class {@link DeviceUtilities} supports searching for attached devices of certain types.
 * 
 */
public final class DeviceUtilities {

    private DeviceUtilities() {
        // no instances shall be created
    }

    /**
     * Finds a device that matches a given predicate for the specified frame.
     * <p>
     * This method iterates over frame hierarchy and tries to find device, that matches the predicate given.
     * The method returns the first match while traversing the spatial hierarchy upwards, cast to the generic
     * parameter {@code T}.
     * 
     * @param predicate
     *            method to test if the device fit, if test returns true, the device is returned, otherwise the
     *            search continues on parent spatial object
     * @param frame
     *            frame to start search from
     * @return device of type {@code T} or <code>null</code> if no matching device could be found
     * @throws IllegalArgumentException
     *             if the frame is null or predicate is null
     */
    @SuppressWarnings("unchecked")
    public static <T extends ICapabilityContainer> T trySearchDevice(Predicate<SpatialObject> predicate, Frame frame) {
        // Both arguments are checked before any traversal so null fails fast with
        // IllegalArgumentException rather than a NullPointerException deeper down.
        if (frame == null) {
            throw new IllegalArgumentException("frame is null");
        }

        if (predicate == null) {
            throw new IllegalArgumentException("deviceClass is null");
        }

        // The search starts at the owner of the nearest object frame, not at the frame itself;
        // with none found the loop is skipped and null is returned.
        SpatialObject spatialObject = findConnectedObject(frame);

        while (spatialObject != null) {
            // Walks the spatial parents from the owner upward, so the closest matching ancestor
            // wins over more distant ones.
            if (predicate.test(spatialObject)) {
                // Unchecked cast; a predicate that accepts an object that is not a T causes a
                // ClassCastException at the caller, not here.
                return (T)spatialObject;
            }

            spatialObject = spatialObject.getParent();
        }
        return null;
    }

    /**
     * Finds connect spatial object of a frame
     * If the given frame is an object frame the owner is returned directly,
     * otherwise the spatial object is searched in the parent frames
     * 
     * @param frame
     *            the frame to find the connected object for
     * @return the found object, null if no object found
     */
    private static SpatialObject findConnectedObject(Frame frame) {
        Frame currentFrame = frame;
        // Climbs frame parents until an ObjectFrame is reached; a frame chain with no ObjectFrame
        // yields null.
        while (true) {
            if (ObjectFrame.class.isInstance(currentFrame)) {
                return ((ObjectFrame)currentFrame).getOwner();
            }

            currentFrame = currentFrame.getParent();
            if (currentFrame == null) {
                return null;
            }
        }
    }

    /**
     * Searches a device which matches the predicate given for the specified frame.
     * <p>
     * This method iterates over the frame hierarchy and tries to find a device, that matches the predicate given.
     * The method returns the first match while traversing the spatial hierarchy upwards, cast to the generic
     * parameter {@code T}.
     * 
     * @param predicate
     *            method to test if the device fit
     * @param frame
     *            frame to start search from
     * @return device of type T
     * @throws IllegalArgumentException
     *             if the frame is null or predicate is null
     * @throws IllegalStateException
     *             if the frame is not attached to a device matching the predicate
     */
    public static <T extends ICapabilityContainer> T searchDevice(Predicate<SpatialObject> predicate, Frame frame) {
        T device = trySearchDevice(predicate, frame);

        // Turns the null result of trySearchDevice into an exception, so this method never returns
        // null.
        if (device == null) {
            throw new IllegalStateException("Frame '" + frame +
                    "' is not attached to a device matching the given predicate");
        }

        return device;
    }

    /**
     * Searches for a robot to which the frame is attached.
     * <p>
     * This method iterates over frame hierarchy and tries to find a robot.
     * If no robot is found then exception is thrown.
     * 
     * @param frame
     *            frame to start search from
     * @returns robot device.
     * @throws IllegalArgumentException
     *             if the frame is <code>null</code>.
     * @throws IllegalStateException
     *             if the frame is not attached to a robot.
     */
    public static Robot searchRobot(Frame frame) {
        Robot robotAttachedToFrame = trySearchRobot(frame);
        if (robotAttachedToFrame == null) {
            throw new IllegalStateException("Frame '" + frame + "' is not attached to a device of type " +
                    Robot.class.getSimpleName());
        }

        return robotAttachedToFrame;
    }

    /**
     * Searches for a robot to which a frame is attached.
     * <p>
     * This method iterates over frame hierarchy and tries to find a robot.
     * 
     * @param frame
     *            frame to start search from
     * @returns robot device or null.
     * @throws IllegalArgumentException
     *             if the frame is <code>null</code>.
     */
    public static Robot trySearchRobot(Frame frame) {
        Robot robotAttachedToFrame = (Robot)trySearchDevice(
                SpatialObjectPredicates.instanceOf(Robot.class), frame);

        // Finding a robot above the frame is not enough: the frame must also depend on that
        // robot's flange, otherwise null is returned, for example for a frame on the robot base.
        if (robotAttachedToFrame != null && frame.isDependentOn(robotAttachedToFrame.getFlange())) {
            return robotAttachedToFrame;
        }

        return null;
    }

    /**
     * Determines whether a frame has a mounted robot.
     * <p>
     * This method iterates through frame hierarchy and tries to find a robot.
     * 
     * @param frame
     *            frame to start search from.
     * @return <code>true</code>, if the frame has a mounted robot, <code>false</code> otherwise.
     * 
     * @throws IllegalArgumentException
     *             if the frame is <code>null</code>.
     */
    public static boolean frameHasRobot(Frame frame) {
        Robot robotAttachedToFrame = (Robot)trySearchDevice(
                SpatialObjectPredicates.instanceOf(Robot.class), frame);

        // Same test as trySearchRobot, so this returns true exactly when trySearchRobot would
        // return a robot.
        if (robotAttachedToFrame != null && frame.isDependentOn(robotAttachedToFrame.getFlange())) {
            return true;
        }

        return false;
    }

}
