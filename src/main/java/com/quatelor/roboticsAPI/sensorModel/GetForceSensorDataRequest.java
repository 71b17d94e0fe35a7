package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;

/**
 * Specialization of the device request for
 * {@link SensorForExternalForce#read()} method.
 */
public class GetForceSensorDataRequest extends GetSensorDataRequest<ForceSensorData>
{

    /**
     * The frame in which measure of forces is requested.
     */
    private final AbstractFrame _measureFrame;

    /**
     * The frame defining the orientation of the returned force and torque values.
     */
    private final AbstractFrame _orientationFrame;

    /**
     * Creates a new instance of this class.
     * @param sensor the device for which the sensor data are requested.
     * @param measureFrame the frame in which measure of forces is requested.
     * @param orientationFrame the frame defining the orientation of the returned force and torque values.
     */
    public GetForceSensorDataRequest(final SensorForExternalForce sensor, final AbstractFrame measureFrame,
                                     final AbstractFrame orientationFrame)
    {
        // Only the measure frame is required; a null orientation frame is stored as is and
        // returned by getOrientationFrame.
        super(sensor);

        if (measureFrame == null)
        {
            throw new IllegalArgumentException("measureFrame is null");
        }
        this._measureFrame = measureFrame;
        this._orientationFrame = orientationFrame;
    }

    /**
     * Gets the device for which the sensor data are requested.
     * @return the device for which the sensor data are requested.
     */
    @Override
    public SensorForExternalForce getDevice()
    {
        // This cast holds because the constructor only accepts a SensorForExternalForce.
        return (SensorForExternalForce) super.getDevice();
    }

    /**
     * Gets the frame in which the forces should be measured.
     * @return the frame in which the forces should be measured.
     */
    public AbstractFrame getMeasureFrame()
    {
        return this._measureFrame;
    }

    /**
     * Gets the frame defining the orientation of the returned force and torque values.
     * @return the frame defining the orientation of the returned force and torque values.
     */
    public AbstractFrame getOrientationFrame()
    {
        return this._orientationFrame;
    }

}
