package com.quatelor.roboticsAPI.sensorModel;

/**
 * Defines a base class for sensor data objects of any type. This base class
 * defines the <code>Timestamp</code> which enables the application developer
 * to validate the age of the data as received from
 * {@link Sensor#read()} by evaluating the local system time.
 * 
 * @param <T>
 *            the data type. As restriction, the type must implement {@link ISensorData}.
 * 
 * @see ISensorData
 */
public abstract class AbstractSensorData<T extends ISensorData<T>> implements ISensorData<T>
{

    /**
     * The nanoseconds timestamp value in nanoseconds.
     * 
     * @see System#nanoTime()
     */
    private final long _timestampNano;

    /**
     * Creates a new instance of this class.
     */
    protected AbstractSensorData()
    {
        // The timestamp is taken once, at construction, so it marks when this object was built,
        // not when the sensor sampled. It is a System.nanoTime value and only means something as a
        // difference to another nanoTime reading in the same JVM, not as wall-clock time.
        _timestampNano = System.nanoTime();
    }

    /**
     * Gets the local timestamp value.<br>
     * This base class defines the <code>Timestamp</code> which enables the
     * application developer to validate the age of the data as received from
     * {@link Sensor#read()} by using the
     * local system time.
     * 
     * The timestamp value provided here is the timestamp value taken when
     * this object was constructed.
     * 
     * @return The nanoseconds timestamp value in nanoseconds.
     * @see System#nanoTime()
     */
    @Override
    public final long getTimestamp()
    {
        // Final, so subclasses cannot replace the construction-time stamp with another clock.
        return this._timestampNano;
    }
}
