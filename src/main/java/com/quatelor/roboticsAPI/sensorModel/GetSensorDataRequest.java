package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.requestModel.AbstractDeviceRequest;

/**
 * Specialization of the device request for
 * {@link Sensor#read()} method.
 * <br>
 * This class is defined as generic class so that the specialized implementations
 * have to use specialized implementations of {@link ISensorData} only.
 * 
 * @param <T>
 *            type of the sensor data which will be returned.
 */
public class GetSensorDataRequest<T extends ISensorData<T>> extends AbstractDeviceRequest<T>
{

    /**
     * The data which have been read successfully.
     */
    private T _resultData;

    /**
     * Creates a new instance of this class.
     * 
     * @param sensor
     *            the device for which the sensor data are requested.
     */
    public GetSensorDataRequest(final Sensor<T> sensor)
    {
        super(sensor);
    }

    /**
     * Gets the sensor device.
     * 
     * @return target of this request.
     */
    @Override
    public Sensor<T> getDevice()
    {
        // Unchecked cast; it holds because the constructor only accepts a Sensor<T>.
        return (Sensor<T>) super.getDevice();
    }

    /**
     * Sets the result for the request.
     * 
     * @param resultData
     *            the sensor data which are the result object for the requested
     *            operation.
     */
    public void setResult(final T resultData)
    {
        // The result is null until this is called, and getResult returns that null as is.
        this._resultData = resultData;
    }

    /**
     * Gets the result as a {@link ISensorData} implementation.
     * 
     * @return Result of this request, as set by {@link #setResult}.
     */
    @Override
    public T getResult()
    {
        return this._resultData;
    }
}
