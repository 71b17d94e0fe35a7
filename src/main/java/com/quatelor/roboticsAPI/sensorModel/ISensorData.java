package com.quatelor.roboticsAPI.sensorModel;

/**
 * Represents the interface every sensor data must implement.
 * 
 * @param <T>
 *            the data type.
 */
public interface ISensorData<T extends ISensorData<T>>
{

    /**
     * Gets the local timestamp.<br>
     * This value enables the application developer to validate the age of the
     * data as received from {@link Sensor#read()} by using the local system
     * time.
     * 
     * @return The nanoseconds timestamp value in nanoseconds.
     * @see System#nanoTime()
     */
    long getTimestamp();
}
