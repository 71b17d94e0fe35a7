package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.device.IControllerDevice;
import com.quatelor.roboticsAPI.deviceModel.IForceSensitiveRobot;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.deviceModel.DeviceUtilities;
import com.quatelor.roboticsAPI.deviceModel.ITorqueSensitiveRobot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Configurator class that collects the signals to be recorded.<br/>
 * The finalized configuration is created with
 * {@link RecorderConfigurator#buildConfiguration()}.
 * 
 * @see {@link IDataRecorder}, {@link RecorderConfiguration}
 * 
 */
public final class RecorderConfigurator
{
    /**
     * The default name is "DataRecorder_" followed by a random UUID and ".log"; buildConfiguration
     * applies it only when no name was set.
     */
    private final static String DEFAULT_FILE_NAME = "DataRecorder_";
    private final static String DEFAULT_FILE_EXTENSION = ".log";

    private final static String ILLEGAL_ARGUMENT_ANGLE_UNIT_NULL = "The angleUnit must not be null.";
    private final static String ILLEGAL_ARGUMENT_REFERENCE_FRAME_STATIC_CONNECTION = "The reference frame is not static relative to the base of this robot";
    private final static String ILLEGAL_ARGUMENT_REFERENCE_FRAME_NULL = "The reference frame is null";
    private final static String ILLEGAL_ARGUMENT_EXCEPTION_MEASUREFRAME_NULL = "To record the %s, the measure frame must be known! The values must be different from null.";
    private final static String ILLEGAL_ARGUMENT_EXCEPTION_ORIENTATIONFRAME_NULL = "To record the %s, the orientation frame must be known! The values must be different from null.";
    private final static String ILLEGAL_ARGUMENT_EXCEPTION_ROBOT_NULL = "The robot must not be null.";

    private Collection<Robot> _externalTorqueList;
    private Collection<Robot> _internalTorqueList;
    private Collection<Robot> _currentJointPositionList;
    private Collection<Robot> _commandedJointPositionList;
    private Collection<CartesianForceTorqueInformation> _cartesianForceInfoList;
    private Collection<CartesianForceTorqueInformation> _cartesianTorqueInfoList;
    private Collection<CartesianPositionInformation> _currentCartesianPositionList;
    private Collection<CartesianPositionInformation> _commandedCartesianPositionList;

    private AngleUnit _angleUnit;
    private int _timeOutMillisecs;
    private int _sampleInterval;
    private String _fileName;
    /**
     * Set from the first robot passed to a joint-based record method; every later robot in those
     * methods must share this controller name.
     */
    private String _allowedController;

    public RecorderConfigurator()
    {
        _externalTorqueList = new ArrayList<Robot>();
        _internalTorqueList = new ArrayList<Robot>();

        _currentJointPositionList = new ArrayList<Robot>();
        _commandedJointPositionList = new ArrayList<Robot>();

        _cartesianForceInfoList = new ArrayList<CartesianForceTorqueInformation>();
        _cartesianTorqueInfoList = new ArrayList<CartesianForceTorqueInformation>();

        _currentCartesianPositionList = new ArrayList<CartesianPositionInformation>();
        _commandedCartesianPositionList = new ArrayList<CartesianPositionInformation>();

        // Defaults: angles in RADIAN, -1 for no timeout, every cycle sampled, and the file name
        // chosen at build time.
        _angleUnit = AngleUnit.RADIAN;
        _timeOutMillisecs = -1;
        _sampleInterval = 1;
        _fileName = null;
        _allowedController = null;
    }

    /**
     * Configure the reading of forces.
     * The forces are measured in the measureFrame and decomposed along the orientation of the
     * measureFrame.
     * 
     * @param measureFrame
     *            the frame to measure forces on.
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the measureFrame argument is <code>null</code>
     * 
     */
    public RecorderConfigurator recordCartesianForce(Frame measureFrame)
    {
        // The measure frame is also used as the orientation frame, so forces are decomposed along
        // its own axes.
        return recordCartesianForce(measureFrame, measureFrame);
    }

    /**
     * Configure the reading of forces.
     * The forces are measured in the measureFrame and decomposed along the orientation of the
     * orientationFrame,
     * 
     * @param measureFrame
     *            the frame to measure forces on.
     * @param orientationFrame
     *            the frame to be used for decomposition of measured forces in cartesian linear
     *            directions.
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the measureFrame argument is <code>null</code>
     * @throws IllegalArgumentException
     *             if the orientationFrame argument is <code>null</code>
     * 
     */
    public RecorderConfigurator recordCartesianForce(Frame measureFrame, Frame orientationFrame)
    {
        // check arguments
        if (measureFrame == null)
        {
            throw new IllegalArgumentException(String.format(
                    ILLEGAL_ARGUMENT_EXCEPTION_MEASUREFRAME_NULL, ("forces")));
        }
        if (orientationFrame == null)
        {
            throw new IllegalArgumentException(String.format(
                    ILLEGAL_ARGUMENT_EXCEPTION_ORIENTATIONFRAME_NULL, ("forces")));
        }

        // Fails unless the frame is statically connected to a robot's flange; the robot found is
        // then used for the capability check.
        Robot robot = checkFrameOnFlange(measureFrame);
        checkForceCapability(robot);

        CartesianForceTorqueInformation forceData = new CartesianForceTorqueInformation(
                measureFrame, orientationFrame);
        // Duplicates are found with equals, and the info classes do not override it, so only the
        // same instance is caught. Two new objects built from the same frames are both accepted.
        checkCollection(_cartesianForceInfoList, forceData);
        _cartesianForceInfoList.add(forceData);

        return this;
    }

    /**
     * Configure the reading of torques.
     * The torques are measured in the measureFrame and decomposed along the orientation of the
     * measureFrame.
     * 
     * @param measureFrame
     *            the frame to measure torques on.
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the measureFrame argument is <code>null</code>
     * 
     */
    public RecorderConfigurator recordCartesianTorque(Frame measureFrame)
    {
        return recordCartesianTorque(measureFrame, measureFrame);
    }

    /**
     * Configure the reading of torques.
     * The torques are measured in the measureFrame and decomposed along the orientation of the
     * orientationFrame,
     * 
     * @param measureFrame
     *            the frame to measure torques on.
     * @param orientationFrame
     *            the frame to be used for decomposition of measured torques in cartesian
     *            directions.
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the measureFrame argument is <code>null</code>
     * @throws IllegalArgumentException
     *             if the orientationFrame argument is <code>null</code>
     * 
     */
    public RecorderConfigurator recordCartesianTorque(Frame measureFrame, Frame orientationFrame)
    {
        // check arguments
        if (measureFrame == null)
        {
            throw new IllegalArgumentException(String.format(
                    ILLEGAL_ARGUMENT_EXCEPTION_MEASUREFRAME_NULL, "torques"));
        }
        if (orientationFrame == null)
        {
            throw new IllegalArgumentException(String.format(
                    ILLEGAL_ARGUMENT_EXCEPTION_ORIENTATIONFRAME_NULL, "torques"));
        }

        // Cartesian torque needs ITorqueSensitiveRobot, while cartesian force needs
        // IForceSensitiveRobot.
        Robot robot = checkFrameOnFlange(measureFrame);
        checkTorqueCapability(robot);

        CartesianForceTorqueInformation torqueData = new CartesianForceTorqueInformation(
                measureFrame, orientationFrame);
        checkCollection(_cartesianTorqueInfoList, torqueData);
        _cartesianTorqueInfoList.add(torqueData);

        return this;
    }

    /**
     * Configure the reading of internal joint torques of the given robot.
     * 
     * @param robot
     *            The robot for which internal torques should be read.
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the robot argument is <code>null</code>
     * 
     */
    public RecorderConfigurator recordInternalJointTorque(Robot robot)
    {
        if (robot == null)
        {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_ROBOT_NULL);
        }
        checkTorqueCapability(robot);
        // Every joint-based recording in one configurator must come from the same controller. The
        // first robot sets the allowed controller, even when a later check fails.
        checkForMultipleControllers(robot);
        checkCollection(_internalTorqueList, robot);

        _internalTorqueList.add(robot);
        return this;
    }

    /**
     * Configure the reading of external joint torques of the given robot.
     * With this value collisions and excessive forces can be detected.
     * 
     * @param robot
     *            The robot for which external torques should be read.
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the robot argument is <code>null</code>
     */
    public RecorderConfigurator recordExternalJointTorque(Robot robot)
    {
        if (robot == null)
        {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_ROBOT_NULL);
        }
        checkTorqueCapability(robot);
        checkForMultipleControllers(robot);
        checkCollection(_externalTorqueList, robot);

        _externalTorqueList.add(robot);
        return this;
    }

    /**
     * Configure the reading of the current positions in relation to a reference frame for the
     * measuring frame.
     * The current position corresponds to the real position that has been measured. Because of
     * delay of the control system it is not the same as the current commanded joint positions.
     * 
     * @param measureFrame
     *            The {@link Frame} whose position should be recorded.
     *            The frame must belong to a robot.
     * @param referenceFrame
     *            The reference frame which defines the coordination system to calculate the current
     *            positions with respect to the measuringFrame.
     *            The robot base and the referenceFrame must be statically connected.
     * 
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the measureFrame argument is <code>null</code>
     * @throws IllegalArgumentException
     *             if the reference frame argument is <code>null</code>
     * 
     */
    public RecorderConfigurator recordCurrentCartesianPositionXYZ(Frame measureFrame,
            Frame referenceFrame)
    {
        // check arguments
        if (measureFrame == null)
        {
            throw new IllegalArgumentException(String.format(
                    ILLEGAL_ARGUMENT_EXCEPTION_MEASUREFRAME_NULL, "current cartesian position"));
        }
        if (referenceFrame == null)
        {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_REFERENCE_FRAME_NULL);
        }

        Robot robot = checkFrameOnFlange(measureFrame);
        // The reference frame must be statically connected to the robot's root frame; a reference
        // that moves with the robot is rejected.
        if (!referenceFrame.hasStaticPathTo(robot.getRootFrame()))
        {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_REFERENCE_FRAME_STATIC_CONNECTION);
        }

        CartesianPositionInformation cartPosInfo = new CartesianPositionInformation(measureFrame,
                referenceFrame);

        checkCollection(_currentCartesianPositionList, cartPosInfo);
        this._currentCartesianPositionList.add(cartPosInfo);

        return this;
    }

    /**
     * Configure the reading of the commanded positions in relation to a reference frame for the
     * measuring frame.
     * The commanded position corresponds to the position which was ordered to move the system to.
     * It differs from the current position because of the control system's delay.
     * 
     * @param measureFrame
     *            The {@link Frame} whose position should be recorded.
     *            It must belong to a robot.
     * @param referenceFrame
     *            The reference frame which defines the coordination system to calculate the
     *            commanded
     *            positions with respect to the measuringFrame.
     *            The robot base and the referenceFrame must be statically connected.
     * 
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the measureFrame argument is <code>null</code>
     * @throws IllegalArgumentException
     *             if the reference frame argument is <code>null</code>
     * 
     */
    public RecorderConfigurator recordCommandedCartesianPositionXYZ(Frame measureFrame,
            Frame referenceFrame)
    {
        // check arguments
        if (measureFrame == null)
        {
            throw new IllegalArgumentException(
                    String.format(ILLEGAL_ARGUMENT_EXCEPTION_MEASUREFRAME_NULL,
                            "commanded cartesian position"));
        }
        if (referenceFrame == null)
        {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_REFERENCE_FRAME_NULL);
        }

        Robot robot = checkFrameOnFlange(measureFrame);
        if (!referenceFrame.hasStaticPathTo(robot.getRootFrame()))
        {
            throw new IllegalArgumentException(
                    ILLEGAL_ARGUMENT_REFERENCE_FRAME_STATIC_CONNECTION);
        }

        CartesianPositionInformation cartPosInfo = new CartesianPositionInformation(measureFrame,
                referenceFrame);

        checkCollection(_commandedCartesianPositionList, cartPosInfo);
        this._commandedCartesianPositionList.add(cartPosInfo);

        return this;
    }

    /**
     * Configure the reading of the current joint positions of a given robot.
     * The current joint position is the real position that has been measured by the encoders.
     * 
     * @param robot
     *            {@link Robot} which will be read from
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the robot argument is <code>null</code>
     */
    public RecorderConfigurator recordCurrentJointPosition(Robot robot)
    {
        if (robot == null)
        {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_ROBOT_NULL);
        }
        checkForMultipleControllers(robot);
        checkCollection(_currentJointPositionList, robot);
        _currentJointPositionList.add(robot);
        return this;
    }

    /**
     * Configure the reading of the commanded joint positions of a given robot.
     * The commanded joint position is the position that was ordered to move the system to, but
     * because of the delay of the
     * hardware is not the same as the current joint position.
     * 
     * @param robot
     *            The robot for which the commanded positions should be read.
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the robot argument is <code>null</code>
     */
    public RecorderConfigurator recordCommandedJointPosition(Robot robot)
    {
        if (robot == null)
        {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_ROBOT_NULL);
        }
        checkForMultipleControllers(robot);
        checkCollection(_commandedJointPositionList, robot);
        _commandedJointPositionList.add(robot);
        return this;
    }

    /**
     * Define the unit of angle measurements related to the cartesian position orientation.
     * If this is not set, the default unit is RADIAN.
     * 
     * @param angleUnit
     *            the angle measurement representation ({@link AngleUnit#DEGREE}
     *            or {@link AngleUnit#RADIAN}).
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the angleUnit argument is <code>null</code>.
     */
    public RecorderConfigurator setAngleUnit(AngleUnit angleUnit)
    {
        if (angleUnit == null)
        {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_ANGLE_UNIT_NULL);
        }
        this._angleUnit = angleUnit;

        return this;
    }

    /**
     * A stop condition for the recording process can be specified with this method.
     * The recording will stop automatically when the period of time has passed.
     * A negative timeout means that the recording does not time out.
     * If you don't use this method the recording has to be stopped manually.
     * 
     * @param timeout
     *            The time to elapse before the recording is stopped.
     * @param timeUnit
     *            The time unit.
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the timeout is zero.
     * @throws IllegalArgumentException
     *             if the timeUnit argument is <code>null</code>.
     * @throws IllegalArgumentException
     *             if the timeout is larger than the maximum value.
     */
    public RecorderConfigurator setTimeout(long timeout, TimeUnit timeUnit)
    {
        if (timeout == 0)
        {
            throw new IllegalArgumentException("Timeout cannot be zero.");
        }
        if (timeUnit == null)
        {
            throw new IllegalArgumentException("Invalid time unit.");
        }

        // Every negative timeout becomes -1 before conversion. With MILLISECONDS the result stays
        // -1, while coarser units scale it, for example -1 seconds becomes -1000.
        final long timeoutInMilliSecs = TimeUnit.MILLISECONDS
                .convert(timeout < 0 ? -1 : timeout, timeUnit);

        checkTimeoutLength(timeoutInMilliSecs);

        // The cast is safe after the upper-bound check. Only a very negative long could fall below
        // the int range, and the mapping to -1 rules that out.
        this._timeOutMillisecs = (int) timeoutInMilliSecs;
        return this;
    }

    private void checkTimeoutLength(final long timeoutInMilliSecs)
    {
        // Caps the value at Integer.MAX_VALUE ms, about 24.8 days. For example, 30 days is
        // 2,592,000,000 ms and is rejected.
        if (Integer.MAX_VALUE < timeoutInMilliSecs)
        {
            throw new IllegalArgumentException("The timeout of " + timeoutInMilliSecs
                    + " is larger than the maximum possible " + Integer.MAX_VALUE + ".");
        }
    }

    /**
     * Defines the record cycle of the given configuration.
     * 
     * @param sampleInterval
     *            Must be >= 1.
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if the sample interval is smaller than 1.
     */

    public RecorderConfigurator setSampleInterval(int sampleInterval)
    {
        if (sampleInterval < 1)
        {
            throw new IllegalArgumentException("Sample interval must be greater than 0.");
        }
        this._sampleInterval = sampleInterval;
        return this;
    }

    /**
     * Sets the name of the file where the recorded data should be saved to. Must not contain any
     * path
     * elements.
     * If you do not use this method the data will be saved to a default file named
     * DataRecorder_ followed by a random UUID and the extension .log.
     * 
     * @param fileName
     *            the file name only.
     *            Allowed characters: A-Z, a-z, 0-9, '_', '.', '-' and '+'. '*' and '/' are not
     *            allowed.
     * @return RecorderConfigurator
     * 
     * @throws IllegalArgumentException
     *             if fileName is <code>null</code> or is not allowed.
     */
    public RecorderConfigurator setFileName(String fileName)
    {
        // Path separators, spaces and other characters are rejected, so the name cannot move the
        // file out of FILE_PATH. Note that ".." still matches this pattern.
        final Pattern isAllowedChars = Pattern.compile("^[A-Za-z0-9_.+-]+$");

        if (fileName == null)
        {
            throw new IllegalArgumentException("Invalid file name.");
        }

        if (!isAllowedChars.matcher(fileName).matches())
        {
            throw new IllegalArgumentException(
                    "Invalid file name. The file name must contain only the file name and not the path.");
        }

        this._fileName = fileName;
        return this;
    }

    /**
     * Creates the {@link RecorderConfiguration} according to the input collections
     * assigned before.
     * 
     * @return RecorderConfiguration
     * 
     */

    public RecorderConfiguration buildConfiguration()
    {
        // The default name is stored in the configurator, so every later build from this
        // configurator reuses the same random file name.
        if (_fileName == null)
        {
            _fileName = (DEFAULT_FILE_NAME + UUID.randomUUID() + DEFAULT_FILE_EXTENSION);
        }

        RecorderConfiguration config = new RecorderConfiguration();
        // The live lists are handed over without copying, so the configurator and the
        // configuration share them.
        config.setCartesianForceRecordingInformation(this._cartesianForceInfoList);
        config.setCartesianTorqueRecordingInformation(this._cartesianTorqueInfoList);
        config.setCurrentCartesianPositionRecordingInformation(this._currentCartesianPositionList);
        config.setCommandedCartesianPositionRecordingInformation(
                this._commandedCartesianPositionList);
        config.setCurrentJointPositionRecordingRobots(this._currentJointPositionList);
        config.setCommandedJointPositionRecordingRobots(this._commandedJointPositionList);
        config.setInternalJointTorqueRecordingRobots(this._internalTorqueList);
        config.setExternalJointTorqueRecordingRobots(this._externalTorqueList);
        config.setAngleUnit(this._angleUnit);
        config.setFileName(this._fileName);
        config.setSampleInterval(this._sampleInterval);
        config.setTimeOutMilliSecs(this._timeOutMillisecs);

        return config;
    }

    private <T> void checkCollection(Collection<T> collection, Object object)
    {
        // Uses equals on the collection elements. For robots this catches a repeated robot; for
        // info objects it depends on their equality.
        if (collection.contains(object))
        {
            throw new IllegalArgumentException("This data recorder configuration was already mapped");
        }
    }

    private void checkForMultipleControllers(Robot robot)
    {
        // Assumes the robot provides the IControllerDevice capability; the cast and the name
        // lookup are not guarded.
        final String controllerName = ((IControllerDevice) robot
                .getCapability(IControllerDevice.class)).getControllerName();
        if (_allowedController == null)
        {
            _allowedController = controllerName;
        }
        else if (!_allowedController.equals(controllerName))
        {
            throw new IllegalArgumentException(
                    "The robot does not belong to the same controller. Make sure that the robot belongs to the same controller.");
        }
    }

    private static Robot checkFrameOnFlange(Frame measureFrame)
    {
        // The result of searchRobot is used without a null check; a frame that belongs to no robot
        // depends on that method's behaviour.
        Robot robot = DeviceUtilities.searchRobot(measureFrame);
        if (!measureFrame.hasStaticPathTo(robot.getFlange()))
        {
            throw new IllegalArgumentException(
                    "The measure frame must belong to a robot in order to record data.");
        }
        return robot;
    }

    private static void checkForceCapability(Robot robot)
    {
        checkCapability(robot, IForceSensitiveRobot.class);
    }

    private static void checkTorqueCapability(Robot robot)
    {
        checkCapability(robot, ITorqueSensitiveRobot.class);
    }

    /**
     * Throws IllegalArgumentException naming the device and the missing capability interface.
     */
    private static void checkCapability(Robot robot, Class<?> capability)
    {
        if (!robot.hasCapability(capability))
        {
            throw new IllegalArgumentException(
                    String.format("The device '%s' does not have the capability '%s'.",
                            robot.getName(), capability.getName()));
        }
    }
}
