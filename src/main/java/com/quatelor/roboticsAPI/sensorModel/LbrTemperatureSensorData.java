package com.quatelor.roboticsAPI.sensorModel;

/**
 * Class which consolidates data read from the LBR temperature sensor.
 * 
 */
public final class LbrTemperatureSensorData
extends AbstractSensorData<LbrTemperatureSensorData>
{
    /**
     * Both bounds are inclusive: -100 and 200 are accepted, while -101 and 201 are rejected.
     */
    static final int TEMPERATURE_RANGE_MIN = -100;
    static final int TEMPERATURE_RANGE_MAX = 200;

    private final LbrPdsTemperatureSensorData _pdsTemperatureSensorData;
    private final LbrJointTemperatureSensorData _jointTemperatureSensorData;

    /**
     * Creates a {@link LbrTemperatureSensorData} object with the
     * specified temperatures values.
     * 
     * @param pdsTemperatures
     *            the temperature values of all power distribution devices
     * 
     * @param jointTemperatures
     *     the temperature values of all joints
     */
    public LbrTemperatureSensorData(int[][] pdsTemperatures, int[][] jointTemperatures)
    {
        // The range check runs before the nested objects are built. A value out of range therefore
        // reports this message even if the row lengths also differ. A null argument throws
        // NullPointerException in the loop.
        if (outOfTemperatureRange(pdsTemperatures)
            || outOfTemperatureRange(jointTemperatures))
        {
            throw new IllegalArgumentException("Any temperature value is out of range ["
                + Integer.toString(TEMPERATURE_RANGE_MIN) + ", " + Integer.toString(TEMPERATURE_RANGE_MAX) + "].");
        }
        _pdsTemperatureSensorData = new LbrPdsTemperatureSensorData(pdsTemperatures);
        _jointTemperatureSensorData = new LbrJointTemperatureSensorData(jointTemperatures);
    }

    /**
     * Checks whether the given temperature values are in the valid range of values.
     *  
     * @param temperatureArray
     *     The array of values to check for, not <code>null</code>.
     * 
     * @return
     *     <code>True</code> if <code>temperatureArray</code> contains any value which is less than
     *     <code>TEMPERATURE_RANGE_MIN</code> or greater than <code>TEMPERATURE_RANGE_MAX</code>,
     *     otherwise <code>false</code>.
     */
    private boolean outOfTemperatureRange(int[][] temperatureArray)
    {
        // Returns on the first value out of range. Empty outer or inner arrays count as in range.
        // The shape is not checked here; the PDS constructor checks it afterwards.
        for (int[] temperatureValues: temperatureArray)
        {
            for (int temperatureValue: temperatureValues)
            {
                if (temperatureValue < TEMPERATURE_RANGE_MIN || temperatureValue > TEMPERATURE_RANGE_MAX)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the data of the power distribution units.
     * 
     * @return - a {@link LbrPdsTemperatureSensorData}
     */
    public LbrPdsTemperatureSensorData getPdsTemperatureSensorData()
    {
        // No copy is needed, because the PDS object is final and only hands out copies of its
        // arrays.
        return _pdsTemperatureSensorData;
    }

    /**
     * Gets the data of the joint temperatures.
     * 
     * @return - a {@link LbrJointTemperatureSensorData}
     */
    public LbrJointTemperatureSensorData getJointTemperatureSensorData()
    {   
        return _jointTemperatureSensorData;
    }

    @Override
    public String toString()
    {
        return String.format("[%s; %s]", 
                             _pdsTemperatureSensorData.toString(),
                             _jointTemperatureSensorData.toString());
    }
}
