package com.quatelor.roboticsAPI.sensorModel;

/**
 * Specifies the requirements for implementations of pre-processing data records
 * as received by {@link Sensor#read()} invocation.
 * 
 * @param <T> the data type the processor uses as source for raw-data processing
 */
public interface ISensorDataProcessor<T extends ISensorData<T>>
{
    /**
     * Implementations should process the <code>rawData</code> and prepare data
     * as they want to have them supplied to the application developer as
     * result of {@link Sensor#read()}.
     * 
     * @param rawData
     *            data which have been read recently from the sensor device.
     * @return the processed data records
     */
    T process(T rawData);
}
