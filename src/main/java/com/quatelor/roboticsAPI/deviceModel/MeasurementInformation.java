package com.quatelor.roboticsAPI.deviceModel;

/**
 * Tells how and when a frame was measured; stored with the frame's additional data.
 */
public class MeasurementInformation
{
    private final String _measurementMethodName;
    private final Long _measurementTimeStamp;

    /**
     * @param measurementMethodName
     *            the name of the measurement method
     * @param measurementTimeStamp
     *            the time stamp of the measurement
     */
    public MeasurementInformation(final String measurementMethodName, final long measurementTimeStamp)
    {
        _measurementMethodName = measurementMethodName;
        // The time stamp is boxed from a primitive, so getMeasurementTimeStamp never returns null
        // for objects made here.
        _measurementTimeStamp = measurementTimeStamp;
    }

    public String getMeasurementMethodName()
    {
        return _measurementMethodName;
    }

    public Long getMeasurementTimeStamp()
    {
        return _measurementTimeStamp;
    }
}
