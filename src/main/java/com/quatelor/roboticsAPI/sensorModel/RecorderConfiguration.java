package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.deviceModel.Robot;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enables the data recorder to be configured via a {@link RecorderConfigurator}.
 * This finalized configuration can be used to start a cyclic or a one-way data recording.
 * 
 */
public final class RecorderConfiguration
{
    private final static Logger LOG = LoggerFactory.getLogger(RecorderConfiguration.class);

    /**
     * The file name is appended to this directory with no separator added, so the directory must
     * end with a slash. Off the controller, the system property DataRecorderFolder names it.
     */
    public final static String FILE_PATH = System.getProperty("DataRecorderFolder", "C:/KRC/Roboter/Log/DataRecorder/");
    /**
     * The collections are the configurator's own lists and are stored without copying, so a
     * configurator that is used again after building can change a configuration built earlier.
     */
    private Collection<CartesianForceTorqueInformation> _cartesianForceInfoCollection = new ArrayList<>();
    private Collection<CartesianForceTorqueInformation> _cartesianTorqueInfoCollection = new ArrayList<>();
    private Collection<CartesianPositionInformation> _currentCartesianPositionCollection = new ArrayList<>();
    private Collection<CartesianPositionInformation> _commandedCartesianPositionCollection = new ArrayList<>();

    private Collection<Robot> _currentJointPositionCollection = new ArrayList<>();
    private Collection<Robot> _commandedJointPositionCollection = new ArrayList<>();
    private Collection<Robot> _externalTorqueCollection = new ArrayList<>();
    private Collection<Robot> _internalTorqueCollection = new ArrayList<>();

    private AngleUnit _angleUnit;
    /**
     * -1 means no timeout, as set by the configurator; positive values are milliseconds.
     */
    private int _timeOutMillisecs;
    private int _sampleInterval;
    private String _fileName;

    // constructor with package-private access.
    RecorderConfiguration()
    {
        // nothing to do here
    }

    /**
     * Change the configuration.
     * 
     * @param forceInfo
     *            The collection of cartesian forces to record.
     */
    void setCartesianForceRecordingInformation(Collection<CartesianForceTorqueInformation> forceInfo)
    {
        this._cartesianForceInfoCollection = forceInfo;
    }

    /**
     * Change the configuration.
     * 
     * @param torqueInfo
     *            The collection of cartesian torques to record.
     */
    void setCartesianTorqueRecordingInformation(
            Collection<CartesianForceTorqueInformation> torqueInfo)
    {
        this._cartesianTorqueInfoCollection = torqueInfo;
    }

    /**
     * Change the configuration.
     * 
     * @param robots
     *            The collection of internal torques of the given robots to record.
     */
    void setInternalJointTorqueRecordingRobots(Collection<Robot> robots)
    {
        _internalTorqueCollection = robots;
    }

    /**
     * Change the configuration.
     * 
     * @param robots
     *            The collection of external torques of the given robots to record.
     */
    void setExternalJointTorqueRecordingRobots(Collection<Robot> robots)
    {
        this._externalTorqueCollection = robots;
    }

    /**
     * Change the configuration.
     * 
     * @param cartPosInfo
     *            The collection of current cartesian positions to record.
     */
    void setCurrentCartesianPositionRecordingInformation(
            Collection<CartesianPositionInformation> cartPosInfo)
    {
        this._currentCartesianPositionCollection = cartPosInfo;
    }

    /**
     * Change the configuration.
     * 
     * @param cartPosInfo
     *            The collection of commanded cartesian positions to record.
     */
    void setCommandedCartesianPositionRecordingInformation(
            Collection<CartesianPositionInformation> cartPosInfo)
    {
        this._commandedCartesianPositionCollection = cartPosInfo;
    }

    /**
     * Change the configuration.
     * 
     * @param robots
     *            The collection of robots to record current joint positions for.
     */
    void setCurrentJointPositionRecordingRobots(Collection<Robot> robots)
    {
        this._currentJointPositionCollection = robots;
    }

    /**
     * Change the configuration.
     * 
     * @param robots
     *            The collection of robots to record commanded joint positions for.
     */
    void setCommandedJointPositionRecordingRobots(Collection<Robot> robots)
    {
        this._commandedJointPositionCollection = robots;
    }

    /**
     * Change the configuration.
     * 
     * @param angleUnit
     *            The unit used to store angles (or orientation) in the log file. Can be RADIAN
     *            (for radians) or DEGREE
     *            (for degrees).
     */
    void setAngleUnit(AngleUnit angleUnit)
    {
        this._angleUnit = angleUnit;
    }

    /**
     * Change the configuration.
     * 
     * @param timeoutMillisecs
     *            If configured with a value > 0, then setting a timeout will stop the recording automatically.
     *            If timeout is set to -1, the data recorder will not run into a time out.
     */
    void setTimeOutMilliSecs(int timeoutMillisecs)
    {
        this._timeOutMillisecs = timeoutMillisecs;
    }

    /**
     * Change the configuration.
     * 
     * @param sampleInterval
     *            defines the record cycle of the data recording process
     */
    void setSampleInterval(int sampleInterval)
    {
        this._sampleInterval = sampleInterval;
    }

    /**
     * Change the configuration.
     * 
     * @param fileName
     *            defines the name of the file to record data to.
     */
    public void setFileName(String fileName)
    {
        this._fileName = fileName;
    }

    void addCartesianForceConfiguration(CartesianForceTorqueInformation forceInfo)
    {
        this._cartesianForceInfoCollection.add(forceInfo);
    }

    void addCartesianTorqueConfiguration(CartesianForceTorqueInformation torqueInfo)
    {
        this._cartesianTorqueInfoCollection.add(torqueInfo);
    }

    void addInternalJointTorque(Robot robot)
    {
        this._internalTorqueCollection.add(robot);
    }

    void addExternalJointTorque(Robot robot)
    {
        this._externalTorqueCollection.add(robot);
    }

    /**
     * The angle unit holds for the whole configuration, so the robot added last decides it.
     */
    void addCurrentJointPosition(Robot robot, boolean isDegree)
    {
        this._currentJointPositionCollection.add(robot);
        setAngleUnit(isDegree ? AngleUnit.DEGREE : AngleUnit.RADIAN);
    }

    void addCommandedJointPosition(Robot robot, boolean isDegree)
    {
        this._commandedJointPositionCollection.add(robot);
        setAngleUnit(isDegree ? AngleUnit.DEGREE : AngleUnit.RADIAN);
    }

    void addCurrentCartesianPositionConfiguration(CartesianPositionInformation cartPosInfo)
    {
        this._currentCartesianPositionCollection.add(cartPosInfo);
    }

    void addCommandedCartesianPositionConfiguration(CartesianPositionInformation cartPosInfo)
    {
        this._commandedCartesianPositionCollection.add(cartPosInfo);
    }

    /**
     * @return the commanded cartesian positions to record
     */
    public Collection<CartesianPositionInformation> getCommandedCartesianPositionRecordingInformation()
    {
        // unmodifiableCollection throws NullPointerException on a null argument, so these getters
        // fail if a setter was given null. Configurations from buildConfiguration always hold
        // non-null lists.
        return Collections.unmodifiableCollection(this._commandedCartesianPositionCollection);
    }

    /**
     * @return the current cartesian positions to record
     */
    public Collection<CartesianPositionInformation> getCurrentCartesianPositionRecordingInformation()
    {
        return Collections.unmodifiableCollection(this._currentCartesianPositionCollection);
    }

    /**
     * @return the cartesian torques to record
     */
    public Collection<CartesianForceTorqueInformation> getCartesianTorqueRecordingInformation()
    {
        return Collections.unmodifiableCollection(this._cartesianTorqueInfoCollection);
    }

    /**
     * @return the cartesian forces to record
     */
    public Collection<CartesianForceTorqueInformation> getCartesianForceRecordingInformation()
    {
        return Collections.unmodifiableCollection(this._cartesianForceInfoCollection);
    }

    /**
     * @return the robots to record current joint positions for
     */
    public Collection<Robot> getCurrentJointPositionRecordingRobots()
    {
        return Collections.unmodifiableCollection(this._currentJointPositionCollection);
    }

    /**
     * @return the robots to record commanded joint positions for
     */
    public Collection<Robot> getCommandedJointPositionRecordingRobots()
    {
        return Collections.unmodifiableCollection(this._commandedJointPositionCollection);
    }

    /**
     * @return the robots to record external joint torques for
     */
    public Collection<Robot> getExternalJointTorqueRecordingRobots()
    {
        return Collections.unmodifiableCollection(this._externalTorqueCollection);
    }

    /**
     * @return the robots to record internal joint torques for
     */
    public Collection<Robot> getInternalJointTorqueRecordingRobots()
    {
        return Collections.unmodifiableCollection(this._internalTorqueCollection);
    }

    /**
     * @return the angleUnit
     */
    public AngleUnit getAngleUnit()
    {
        return _angleUnit;
    }

    /**
     * @return the timeoutMillisecs
     */
    public int getTimeoutMillisecs()
    {
        return _timeOutMillisecs;
    }

    /**
     * @return the sampleInterval
     */
    public int getSampleInterval()
    {
        return _sampleInterval;
    }

    /**
     * @return the fileName
     */
    public String getFileName()
    {
        return _fileName;
    }

    /**
     * Builds a file URL from FILE_PATH and the file name, for example
     * "C:/KRC/Roboter/Log/DataRecorder/run.log" for the name "run.log". Returns null and logs an
     * error if the URL cannot be formed.
     */
    public URL getURL()
    {
        try
        {
            return new File(FILE_PATH + getFileName()).toURI().toURL();
        }
        catch (final MalformedURLException e)
        {
            LOG.error("Error while getting file URL.", e);
            return null;
        }
    }

    /**
     * Uses the same fields as equals, so equal configurations get equal hash codes. The lists are
     * mutable, so the hash changes when the lists change.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_angleUnit == null) ? 0 : _angleUnit.hashCode());
        result = prime * result
                + ((_cartesianForceInfoCollection == null)
                        ? 0
                        : _cartesianForceInfoCollection.hashCode());
        result = prime * result
                + ((_cartesianTorqueInfoCollection == null)
                        ? 0
                        : _cartesianTorqueInfoCollection.hashCode());
        result = prime * result + ((_commandedCartesianPositionCollection == null)
                ? 0
                : _commandedCartesianPositionCollection.hashCode());
        result = prime * result + ((_commandedJointPositionCollection == null)
                ? 0
                : _commandedJointPositionCollection.hashCode());
        result = prime * result + ((_currentCartesianPositionCollection == null)
                ? 0
                : _currentCartesianPositionCollection.hashCode());
        result = prime * result + ((_currentJointPositionCollection == null)
                ? 0
                : _currentJointPositionCollection.hashCode());
        result = prime * result
                + ((_externalTorqueCollection == null) ? 0 : _externalTorqueCollection.hashCode());
        result = prime * result + ((_fileName == null) ? 0 : _fileName.hashCode());
        result = prime * result
                + ((_internalTorqueCollection == null) ? 0 : _internalTorqueCollection.hashCode());
        result = prime * result + _sampleInterval;
        // The timeout is an int, so the shift distance of 32 wraps to 0 and this works out to 0
        // for every value.
        result = prime * result + (int) (_timeOutMillisecs ^ (_timeOutMillisecs >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RecorderConfiguration other = (RecorderConfiguration) obj;
        // Enum constants are singletons, so comparing by identity is enough.
        if (_angleUnit != other._angleUnit)
            return false;
        if (_cartesianForceInfoCollection == null)
        {
            if (other._cartesianForceInfoCollection != null)
                return false;
        }
        else if (!_cartesianForceInfoCollection.equals(other._cartesianForceInfoCollection))
            return false;
        if (_cartesianTorqueInfoCollection == null)
        {
            if (other._cartesianTorqueInfoCollection != null)
                return false;
        }
        else if (!_cartesianTorqueInfoCollection.equals(other._cartesianTorqueInfoCollection))
            return false;
        if (_commandedCartesianPositionCollection == null)
        {
            if (other._commandedCartesianPositionCollection != null)
                return false;
        }
        else if (!_commandedCartesianPositionCollection
                .equals(other._commandedCartesianPositionCollection))
            return false;
        if (_commandedJointPositionCollection == null)
        {
            if (other._commandedJointPositionCollection != null)
                return false;
        }
        else if (!_commandedJointPositionCollection.equals(other._commandedJointPositionCollection))
            return false;
        if (_currentCartesianPositionCollection == null)
        {
            if (other._currentCartesianPositionCollection != null)
                return false;
        }
        else if (!_currentCartesianPositionCollection
                .equals(other._currentCartesianPositionCollection))
            return false;
        if (_currentJointPositionCollection == null)
        {
            if (other._currentJointPositionCollection != null)
                return false;
        }
        else if (!_currentJointPositionCollection.equals(other._currentJointPositionCollection))
            return false;
        if (_externalTorqueCollection == null)
        {
            if (other._externalTorqueCollection != null)
                return false;
        }
        else if (!_externalTorqueCollection.equals(other._externalTorqueCollection))
            return false;
        if (_fileName == null)
        {
            if (other._fileName != null)
                return false;
        }
        else if (!_fileName.equals(other._fileName))
            return false;
        if (_internalTorqueCollection == null)
        {
            if (other._internalTorqueCollection != null)
                return false;
        }
        else if (!_internalTorqueCollection.equals(other._internalTorqueCollection))
            return false;
        if (_sampleInterval != other._sampleInterval)
            return false;
        if (_timeOutMillisecs != other._timeOutMillisecs)
            return false;
        return true;
    }

}
