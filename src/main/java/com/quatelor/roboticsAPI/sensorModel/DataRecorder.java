package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.threading.ThreadInterruptedException;
import com.quatelor.threading.ThreadUtil;
import com.quatelor.roboticsAPI.RoboticsAPIUtilities;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.RecordingService;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.executionModel.ExecutionException;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.World;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In order to record data from the robot, the DataRecorder class can be
 * instantiated. The data will then be saved in a file in the following
 * directory: C:/KRC/Roboter/Log/DataRecorder/. To record the data, it is
 * advised to use a dedicated thread. In this thread it is possible to start and
 * to stop the recording.
 */
public class DataRecorder implements Runnable
{
    /**
     * Unit in which joint positions are recorded.
     */
    public static enum AngleUnit
    {
        Degree, Radian;

        /**
         * Only Degree yields true; the configuration receives this boolean rather than the enum,
         * so any further unit added here would be passed on as radians.
         */
        private boolean isDegree()
        {
            if (AngleUnit.Degree == this)
            {
                return true;
            }
            return false;
        }
    }

    /**
     * The Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DataRecorder.class);
    private static final String ILLEGAL_ARGUMENT_EXCEPTION_MEASUREFRAME_NOT_BELONG_TO_ROBOT =
        "The measure frame must belong to a robot in order to record data.";
    private static final String ILLEGAL_ARGUMENT_EXCEPTION_ROBOT_NOT_BELONG_TO_CONTROLLER =
        "The robot does not belong to the same controller. "
            + "Make sure that the robot belongs to the same controller.";
    private static final String ILLEGAL_ARGUMENT_EXCEPTION_MEASUREFRAME_NOT_NULL =
        "the measure frame must be known! The values must be different from null.";
    private static final String ILLEGAL_ARGUMENT_EXCEPTION_ROBOT_NOT_NULL = "Robot must not be null!";
    /**
     * Every file name is appended to this fixed directory, which is why file names may not contain
     * a path.
     */
    private static final String FILE_PATH = RecorderConfiguration.FILE_PATH;

    private Controller _controller = null;

    private RecordingService _recordingService;

    /**
     * Counted down by the polling thread in run(); startRecording() replaces it, so that waits only
     * report the file of the current run.
     */
    private volatile CountDownLatch _waitForFile = new CountDownLatch(1);

    private RecorderConfiguration _recorderConfiguration;

    // /////////////////////////
    // Constructors
    // /////////////////////////

    /**
     * Instantiates a new recorder without the parameters.
     */
    public DataRecorder()
    {
        this._recorderConfiguration = new RecorderConfiguration();
        // -1 ms means no timeout, matching the negative-timeout rule of the other constructor.
        this._recorderConfiguration.setTimeOutMilliSecs(-1);
        this._recorderConfiguration.setSampleInterval(1);
        // No file name is set here, so a file name must be given through setFileName before the
        // file-based methods below build a path from it.
        this._recorderConfiguration.setFileName(null);
    }

    /**
     * Instantiates a new recorder with the specified parameters.
     * 
     * @param fileName
     *            in which to save the data.
     * 
     * @param timeout
     *            value after which the recording is stopped. A negative value
     *            is allowed and means that the recording will never be stopped
     *            due to timeout.
     * 
     * @param timeUnit
     *            for the timeout.
     * 
     * @param sampleInterval
     *            in milliseconds. The minimal value is 1 ms.
     */
    public DataRecorder(String fileName, long timeout, TimeUnit timeUnit, int sampleInterval)
    {
        // Only letters, digits and _ . + - are accepted, so separators such as / or \ and drive
        // colons are rejected and the file always lands directly in FILE_PATH. Note that "." and
        // ".." still match.
        Pattern isAllowedChars = Pattern.compile("^[A-Za-z0-9_.+-]+$");

        if (fileName == null)
        {
            throw new IllegalArgumentException("Invalid file name.");
        }
        if (!isAllowedChars.matcher(fileName).matches())
        {
            throw new IllegalArgumentException("Invalid file name. The file name must contain only the file name and not the path.");
        }
        // Zero is rejected because a negative value already means "never time out" and a
        // zero-length recording would be meaningless.
        if (timeout == 0)
        {
            throw new IllegalArgumentException("Timeout cannot be zero.");
        }
        if (timeUnit == null)
        {
            throw new IllegalArgumentException("Invalid time unit.");
        }
        if (sampleInterval < 1)
        {
            throw new IllegalArgumentException("Sample interval must be greater than 0.");
        }
        this._recorderConfiguration = new RecorderConfiguration();

        long timeoutInMilliSecs;
        // Sanity check for negative values
        if (timeout < 0)
        {
            // Any negative timeout is normalized to -1 in the given unit, e.g. -5 seconds becomes
            // -1000 ms; it stays negative and so still means "no timeout".
            timeoutInMilliSecs = TimeUnit.MILLISECONDS.convert(-1, timeUnit);
        }
        else
        {
            // TimeUnit.convert saturates at Long.MAX_VALUE instead of overflowing, e.g. a huge
            // value in days.
            timeoutInMilliSecs = TimeUnit.MILLISECONDS.convert(timeout, timeUnit);
        }

        // Must run before the int cast below; without it, e.g. 3,000,000,000 ms would wrap to a
        // negative int and silently turn into "no timeout".
        checkTimeoutLength(timeoutInMilliSecs);

        this._recorderConfiguration.setTimeOutMilliSecs((int) timeoutInMilliSecs);
        this._recorderConfiguration.setSampleInterval(sampleInterval);
        this._recorderConfiguration.setFileName(fileName);
    }

    /**
     * Only the upper bound is checked because negative values are already normalized to -1 unit,
     * which for the largest TimeUnit values could still be below Integer.MIN_VALUE.
     */
    private void checkTimeoutLength(long timeoutInMilliSecs)
    {
        if (Integer.MAX_VALUE < timeoutInMilliSecs)
        {
            throw new IllegalArgumentException("The timeout of " + timeoutInMilliSecs + " is larger than the maximum possible "
                + Integer.MAX_VALUE + ".");
        }
    }

    /**
     * It will record the Cartesian forces according to the measure frame.<br>
     * A frame can also be passed for defining the reference
     * orientation of the force vector <code>F(F_x, F_y, F_z)</code>.<br>
     * If the orientation reference is <code>NULL</code>, the measure frame will
     * be used also for the reference orientation.
     * 
     * @param measureFrame
     *            A reference frame for Cartesian forces.
     * @param orientationFrame
     *            The frame defining the reference orientation.
     * @return The current instance for method invocation chaining.
     */
    public DataRecorder addCartesianForce(AbstractFrame measureFrame, AbstractFrame orientationFrame)
    {
        if (measureFrame == null)
        {
            // The measure frame is checked first because getRobotFromFrame dereferences it.
            throw new IllegalArgumentException("To record the forces, " + ILLEGAL_ARGUMENT_EXCEPTION_MEASUREFRAME_NOT_NULL);
        }

        // Determine the robot to which the <code>measureFrame</code> belongs
        // and check whether the robot belongs to the same controller.
        checkRobotController(getRobotFromFrame(measureFrame));

        // Check that no other recorders has been enabled.
        checkRecorderState();

        // A null orientation frame falls back to the measure frame, so the force vector is then
        // expressed in the measure frame's orientation.
        AbstractFrame tempOrientationFrame = orientationFrame;
        if (tempOrientationFrame == null)
        {
            tempOrientationFrame = measureFrame;
        }
        // The controller check above runs before the state check; the first added item fixes
        // _controller, which isEnabled and isRecording need.
        CartesianForceTorqueInformation forceData = new CartesianForceTorqueInformation((Frame) measureFrame, (Frame) tempOrientationFrame);
        this._recorderConfiguration.addCartesianForceConfiguration(forceData);
        return this;
    }

    /**
     * It will record the Cartesian torques according to the measure frame.<br>
     * A frame can also be passed for defining the reference
     * orientation of the torque vector.<br>
     * If the orientation reference is <code>NULL</code>, the measure frame will
     * be used also for the reference orientation.
     * 
     * @param measureFrame
     *            A reference frame for Cartesian torque.
     * @param orientationFrame
     *            The frame defining the reference orientation.
     * @return The current instance for method invocation chaining.
     */
    public DataRecorder addCartesianTorque(AbstractFrame measureFrame, AbstractFrame orientationFrame)
    {
        if (measureFrame == null)
        {
            throw new IllegalArgumentException("To record the cartesian torques, " + ILLEGAL_ARGUMENT_EXCEPTION_MEASUREFRAME_NOT_NULL);
        }
        // Determine the robot to which the <code>measureFrame</code> belongs
        // and check whether the robot belongs to the same controller.
        checkRobotController(getRobotFromFrame(measureFrame));

        // Check that no other recorders has been enabled.
        checkRecorderState();

        // Same fallback as for forces: a null orientation frame means the measure frame's
        // orientation is used.
        AbstractFrame tempOrientationFrame = orientationFrame;
        if (tempOrientationFrame == null)
        {
            tempOrientationFrame = measureFrame;
        }
        CartesianForceTorqueInformation torqueData = new CartesianForceTorqueInformation((Frame) measureFrame, (Frame) tempOrientationFrame);
        this._recorderConfiguration.addCartesianTorqueConfiguration(torqueData);
        return this;
    }

    /**
     * It will record the internal joint torques of the specific {@link Robot}.
     * 
     * @param robot
     *            an instance of a robot object that holds valid joint values.
     * @return The current instance for method invocation chaining.
     */
    public DataRecorder addInternalJointTorque(Robot robot)
    {
        // Check that the robot belongs to the same controller.
        checkRobotController(robot);

        // Check that no other recorders has been enabled.
        checkRecorderState();

        // The robot is not null here, because checkRobotController rejects null.
        this._recorderConfiguration.addInternalJointTorque(robot);
        return this;
    }

    /**
     * It will record the external joint torques of the specific {@link Robot}.
     * 
     * @param robot
     *            an instance of a robot object that holds valid joint values.
     * @return The current instance for method invocation chaining.
     */
    public DataRecorder addExternalJointTorque(Robot robot)
    {
        // Check that the robot belongs to the same controller.
        checkRobotController(robot);

        // Check that no other recorders has been enabled.
        checkRecorderState();

        this._recorderConfiguration.addExternalJointTorque(robot);
        return this;
    }

    /**
     * It will record the current position of each robot joint.
     * 
     * @param robot
     *            an instance of a robot object.
     * @param angleUnit
     *            The {@link AngleUnit} for joint positions.
     * @return The current instance for method invocation chaining.
     */
    public DataRecorder addCurrentJointPosition(Robot robot, AngleUnit angleUnit)
    {
        if (angleUnit == null)
        {
            throw new IllegalArgumentException("The angleUnit must be different from null.");
        }

        // Check that the robot belongs to the same controller.
        checkRobotController(robot);

        // check that no other recorders has been enabled.
        checkRecorderState();

        // Only a boolean is passed on: true for degrees, false for radians.
        this._recorderConfiguration.addCurrentJointPosition(robot, angleUnit.isDegree());
        return this;
    }

    /**
     * It will record the commanded position of each robot joint.
     * 
     * @param robot
     *            an instance of a robot object.
     * @param angleUnit
     *            The {@link AngleUnit} in which the joint positions will be
     *            recorded.
     * @return The current instance for method invocation chaining.
     */
    public DataRecorder addCommandedJointPosition(Robot robot, AngleUnit angleUnit)
    {
        if (angleUnit == null)
        {
            throw new IllegalArgumentException("The angleUnit must be different from null.");
        }

        // Check that the robot belongs to the same controller.
        checkRobotController(robot);

        // check that no other recorders has been enabled.
        checkRecorderState();

        // Only a boolean is passed on: true for degrees, false for radians.
        this._recorderConfiguration.addCommandedJointPosition(robot, angleUnit.isDegree());
        return this;
    }

    /**
     * It will record the current position of the measure frame with respect to
     * a reference frame.
     * 
     * @param measureFrame
     *            The frame whose position is recorded.
     * @param referenceFrame
     *            for the measureFrame.
     * @return The current instance for method invocation chaining.
     */
    public DataRecorder addCurrentCartesianPositionXYZ(AbstractFrame measureFrame, AbstractFrame referenceFrame)
    {
        if (measureFrame == null)
        {
            throw new IllegalArgumentException("To record the current cartesian position, " + ILLEGAL_ARGUMENT_EXCEPTION_MEASUREFRAME_NOT_NULL);
        }
        // check that the referenceFrame is static relative to the world
        if (referenceFrame == null)
        {
            throw new IllegalArgumentException("The reference frame is null");
        }
        // The reference frame must stay fixed relative to the world root, so recorded positions
        // share one constant reference during recording.
        if (!referenceFrame.hasStaticPathTo(World.Current.getRootFrame()))
        {
            throw new IllegalArgumentException("The reference frame is not static relative to the base of this robot");
        }

        // Controller check comes after the frame checks, so a rejected frame never sets
        // _controller.
        checkRobotController(getRobotFromFrame(measureFrame));

        // check that no other recorders has been enabled.
        checkRecorderState();

        CartesianPositionInformation cartesianPosInfo = new CartesianPositionInformation((Frame) measureFrame, (Frame) referenceFrame);
        this._recorderConfiguration.addCurrentCartesianPositionConfiguration(cartesianPosInfo);
        return this;
    }

    /**
     * It will record the commanded position of the measure frame with respect
     * to a reference frame.
     * 
     * @param measureFrame
     *            The frame whose position is recorded.
     * @param referenceFrame
     *            for the measureFrame.
     * @return The current instance for method invocation chaining.
     */
    public DataRecorder addCommandedCartesianPositionXYZ(AbstractFrame measureFrame, AbstractFrame referenceFrame)
    {
        if (measureFrame == null)
        {
            throw new IllegalArgumentException("To record the commanded cartesian position, "
                + ILLEGAL_ARGUMENT_EXCEPTION_MEASUREFRAME_NOT_NULL);
        }
        // check that the referenceFrame is static relative to the world
        if (referenceFrame == null)
        {
            throw new IllegalArgumentException("The reference frame is null");
        }
        if (!referenceFrame.hasStaticPathTo(World.Current.getRootFrame()))
        {
            throw new IllegalArgumentException("The reference frame is not static relative to the base of this robot");
        }

        // Controller check comes after the frame checks, so a rejected frame never sets
        // _controller.
        checkRobotController(getRobotFromFrame(measureFrame));

        // check that no other recorders has been enabled.
        checkRecorderState();

        CartesianPositionInformation cartPosInfo = new CartesianPositionInformation((Frame) measureFrame, (Frame) referenceFrame);
        this._recorderConfiguration.addCommandedCartesianPositionConfiguration(cartPosInfo);
        return this;
    }

    /**
     * retrieve the robot to which the measureFrame belongs
     * 
     * @param measureFrame
     * @return
     */
    private Robot getRobotFromFrame(AbstractFrame measureFrame)
    {
        // A robot is looked up first, then the frame must be rigidly linked to that robot's
        // flange; a frame only attached elsewhere is rejected.
        Robot robot = RoboticsAPIUtilities.searchRobot(measureFrame);

        // check whether the measureFrame belongs to a robot.
        if (!measureFrame.hasStaticPathTo(robot.getFlange()))
        {
            // Raised when the measure frame moves independently of the robot flange, since the
            // recorded data would not belong to that robot.
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MEASUREFRAME_NOT_BELONG_TO_ROBOT);
        }

        return robot;
    }

    /**
     * check the controller state
     * 
     * @param robot
     */
    private void checkRobotController(Robot robot)
    {
        // The first robot checked fixes the controller for this recorder; every later robot must
        // compare equal to it.
        if (robot == null)
        {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_ROBOT_NOT_NULL);
        }
        // Determine the controller
        Controller tempController = robot.getController();
        if (this._controller == null)
        {
            // _controller is set once and never reset, so this recorder is bound to one controller
            // for its lifetime.
            this._controller = tempController;
        }
        else if (!this._controller.equals(tempController))
        {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_ROBOT_NOT_BELONG_TO_CONTROLLER);
        }
    }

    /**
     * check the recorder's state
     */
    private void checkRecorderState()
    {
        // Configuration is frozen once the recorder is enabled or running; changes would not reach
        // the registered recording.
        if (isEnabled() || isRecording())
        {
            throw new IllegalStateException("The data recorder has already been enabled. "
                + "It is not possible to add further information to the same data recorder. "
                + "Make sure to stop the respective data recorder or to instantiate another data recorder.");
        }
    }

    /**
     * start recording the data
     */
    public void startRecording()
    {
        // Order of use is: add data, enable(), then startRecording().
        if (!isEnabled())
        {
            throw new IllegalStateException("The data recorder has not been enabled.");
        }
        if (isRecording())
        {
            throw new IllegalStateException("The data recorder has already started.");
        }

        // An existing file with the same name is deleted first so that isFileAvailable and
        // awaitFileAvailable only report the file of this run. A failed delete is only logged and
        // recording still starts.
        final File f = new File(FILE_PATH + this._recorderConfiguration.getFileName());
        if (f.exists())
        {
            final boolean deleted = f.delete();
            if (!deleted)
            {
                LOG.warn("Unable to delete file" + this._recorderConfiguration.getFileName() + ".");
            }
        }
        this._waitForFile = new CountDownLatch(1);
        getRecordingService().startRecording(this);
    }

    /**
     * stop recording the data
     */
    public void stopRecording()
    {
        // Stopping in the wrong state only logs a warning; the stop request is still sent to the
        // service.
        if (!isRecording() || !isEnabled())
        {
            LOG.warn("Either the recorder has not been enabled, yet, or no recorder is running!");
        }
        getRecordingService().stopRecording(this);
    }

    /**
     * Returns <code>true</code> if the recorder is recording at the moment.
     * 
     * @return <code>true</code> if the recorder is recording.
     */
    public boolean isRecording()
    {
        boolean isRecording = false;
        // Without a controller no service exists yet, so a recorder with no added data reports
        // false instead of throwing from getController.
        if (this._controller != null)
        {
            isRecording = getRecordingService().isRecording();
        }
        return isRecording;
    }

    /**
     * gets the filename
     * 
     * @return the file name for the data record.
     */
    public String getFileName()
    {
        return this._recorderConfiguration.getFileName();
    }

    /**
     * Get current sample interval in milliseconds.
     * 
     * @return the sample interval in milliseconds.
     */
    public int getSampleInterval()
    {
        return this._recorderConfiguration.getSampleInterval();
    }

    /**
     * gets the timeout value in milliseconds
     * 
     * @return timeout value after which the recording is stopped.
     */
    public long getTimeoutMillisecs()
    {
        // Returns -1 when no timeout is set.
        return this._recorderConfiguration.getTimeoutMillisecs();
    }

    /**
     * set the timeout length
     * 
     * @param timeout
     *            value after which the recording is stopped. A negative value
     *            is allowed and means that the recording will never be stopped
     *            due to timeout
     * @param timeUnit
     *            for the timeout
     */
    public void setTimeout(long timeout, TimeUnit timeUnit)
    {
        if (timeout == 0)
        {
            throw new IllegalArgumentException("Timeout cannot be zero.");
        }
        if (timeUnit == null)
        {
            throw new IllegalArgumentException("Invalid time unit.");
        }
        // Check that no other recorders has been enabled.
        if (isEnabled() || isRecording())
        {
            throw new IllegalStateException("The data recorder has already been enabled. "
                + "It is not possible to add further information to the same data recorder. "
                + "Make sure to stop the respective data recorder or to instantiate another data recorder.");
        }
        long timeoutInMilliSecs;
        // Sanity check for negative values
        if (timeout < 0)
        {
            // Any negative timeout is normalized to -1 in the given unit, keeping it negative so
            // it still means "no timeout".
            timeoutInMilliSecs = TimeUnit.MILLISECONDS.convert(-1, timeUnit);
        }
        else
        {
            timeoutInMilliSecs = TimeUnit.MILLISECONDS.convert(timeout, timeUnit);
        }

        // Must precede the int cast below so a large timeout cannot wrap into a negative,
        // never-ending value.
        checkTimeoutLength(timeoutInMilliSecs);

        this._recorderConfiguration.setTimeOutMilliSecs(((int) timeoutInMilliSecs));
    }

    /**
     * set the sample interval length
     * 
     * @param sampleInterval
     *            in milliseconds. The minimal value is 1 ms.
     */
    public void setSampleInterval(int sampleInterval)
    {
        // Check that no other recorders has been enabled.
        checkRecorderState();

        // 1 ms is the smallest sample interval accepted.
        if (sampleInterval < 1)
        {
            throw new IllegalArgumentException("Sample interval must be greater than 0.");
        }

        this._recorderConfiguration.setSampleInterval(sampleInterval);
    }

    /**
     * set the file name
     * 
     * @param fileName
     *            in which to save the data.
     */
    public void setFileName(String fileName)
    {
        // Check that no other recorders has been enabled.
        checkRecorderState();

        // Same rule as the constructor: a bare file name only, so the file always lands in
        // FILE_PATH.
        Pattern isAllowedChars = Pattern.compile("^[A-Za-z0-9_.+-]+$");

        if (fileName == null)
        {
            throw new IllegalArgumentException("Invalid file name.");
        }
        if (!isAllowedChars.matcher(fileName).matches())
        {
            throw new IllegalArgumentException("Invalid file name. The file name must contain only the file name and not the path.");
        }
        this._recorderConfiguration.setFileName(fileName);
    }

    /**
     * get the {@link Controller}
     * 
     * @return The KUKA controller to which the measuring frames and the
     *         recording objects (e.g. the robots) belong.
     */
    public Controller getController()
    {
        // check that the controller has been set
        if (this._controller == null)
        {
            throw new IllegalStateException("There is no controller for this data recorder. "
                + "Make sure to add data (e.g. Cartesian forces or joint torques) in order to define a controller.");
        }
        return this._controller;
    }

    /**
     * Gets the {@link URL} of the {@link File} object with which the
     * {@link DataRecorder} is used to record data.
     * 
     * @return The URL of the file where the recorded data are stored. If it is
     *         impossible to retrieve the path, the returned value is
     *         <code>NULL</code>.
     */
    public URL getURL()
    {
        URL url = null;
        try
        {
            // The URL is built from the path alone; it does not mean the file exists yet.
            final File f = new File(FILE_PATH + this._recorderConfiguration.getFileName());
            url = f.toURI().toURL();
        }
        catch (final MalformedURLException e)
        {
            LOG.warn("Can not get the URL for the DataRecorder filename.", e);
        }
        return url;
    }

    /**
     * enable the recording, before being able to start.
     */
    public void enable()
    {
        // At least one data item must have been added first, since that sets the controller and so
        // the recording service.
        if (this._controller == null)
        {
            throw new IllegalStateException("The controller has not been initialized. "
                + "The data recorder object must have added data in order to be enabled.");
        }
        try
        {
            getRecordingService().enableRecording(this, false);
        }
        catch (final ExecutionException e)
        {
            // A configuration rejected by the controller surfaces as an IllegalStateException with
            // the ExecutionException as cause.
            throw new IllegalStateException("The configuration of the DataRecorder is invalid.", e);
        }
    }

    /**
     * Returns <code>true</code> if the recorder has been registered on the
     * controller successfully
     * 
     * @return <code>true</code> if the recorder has been enabled.
     */
    public boolean isEnabled()
    {
        boolean isEnabled = false;
        // Without a controller no service exists yet, so false is returned instead of throwing.
        if (this._controller != null)
        {
            isEnabled = getRecordingService().isEnabled();
        }
        return isEnabled;
    }

    /**
     * Before starting recording the file is deleted. When it is deleted
     * isFileAvailable() returns false. This function returns true when the file
     * is finally created when the recorder starts recording.
     * 
     * @return <code>true</code> if the file exists.
     * @see #stopRecording()
     * @see #startRecording()
     * @see #enable()
     * @see #isEnabled()
     * @see #awaitFileAvailable(long, TimeUnit)
     */
    public boolean isFileAvailable()
    {
        final File f = new File(FILE_PATH + this._recorderConfiguration.getFileName());
        return f.exists();
    }

    /**
     * Wait until the timeout has been reached or the file is available.
     * This function returns true as soon as the file exists.
     * 
     * @param timeout
     *            The wait timeout in the specified
     *            <code>timeUnit</code>.
     * @param timeUnit
     *            the unit for the <code>timeout</code>.
     * @return <code>true</code> when the file is available, <code>false</code>
     *         otherwise.
     */
    public boolean awaitFileAvailable(long timeout, TimeUnit timeUnit)
    {
        // Checked first, so an existing file returns true without starting a thread, even for zero
        // or negative timeouts.
        if (isFileAvailable())
        {
            return true;
        }
        else if (timeout <= 0)
        {
            return false;
        }
        else
        {
            // Each call that gets here starts a new polling thread; it is interrupted when this wait
            // times out.
            final Thread awaitFileThread = initAwaitFileThread();
            try
            {
                if (!this._waitForFile.await(timeout, timeUnit))
                {
                    awaitFileThread.interrupt();
                    // The latch timed out, but the file may have appeared just before; it is
                    // checked once more before returning false.
                    if (!isFileAvailable())
                    {
                        return false;
                    }
                }
                return true;
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag and throws, so the following return is reached only
                // if that call returns normally.
                ThreadInterruptedException.interruptAndThrow(e);
            }
            return true;
        }
    }

    private Thread initAwaitFileThread()
    {
        // This recorder itself is the Runnable, so the thread runs run() below.
        final Thread awaitFileThread = new Thread(this);
        awaitFileThread.start();
        return awaitFileThread;
    }

    /**
     * Polls until the record file exists and then releases waiting callers.
     */
    @Override
    public void run()
    {
        // Polls every 1 ms with no timeout of its own; an interrupt ends it without releasing
        // waiting callers.
        try
        {
            while (!isFileAvailable())
            {
                ThreadUtil.milliSleep(1);
            }
        }
        catch (ThreadInterruptedException e)
        {
            return;
        }
        this._waitForFile.countDown();
    }

    /**
     * gets a new/existing recording service
     * 
     * @return the recording service for the controller
     */
    private RecordingService getRecordingService()
    {
        // Resolved lazily and cached; getController throws until data has been added, so callers
        // check _controller first.
        if (this._recordingService == null)
        {
            this._recordingService = getController().getRecordingService();
        }
        return this._recordingService;
    }

    /**
     * get the recorder configuration
     * 
     * @return the {@link RecorderConfiguration}
     */
    public RecorderConfiguration getRecorderConfiguration()
    {
        return this._recorderConfiguration;
    }
}
