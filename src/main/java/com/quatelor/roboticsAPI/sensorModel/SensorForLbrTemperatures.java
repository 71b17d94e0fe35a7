package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.deviceModel.LBR;

/**
 * Class which extends a {@link Sensor} to get the temperature values of all PDS and joints.
 * 
 */
public class SensorForLbrTemperatures
extends Sensor<LbrTemperatureSensorData>
{
    private final LBR _lbr;

    /**
     * Constructor of {@link SensorForLbrTemperatures}.
     * 
     * @param lbr
     *         to which the sensor belongs, not null
     */
    public SensorForLbrTemperatures(LBR lbr)
    {
        // A null lbr throws NullPointerException here. The name prefix "LbrTemperatureSensor of "
        // differs from this class name.
        super(lbr.getController(), "LbrTemperatureSensor of " 
            + lbr.getName());
        _lbr = lbr;
    }

    /**
     * Gets the {@link LBR} which uses this {@link Sensor}.
     * 
     * @return - the LBR
     */
    public LBR getLBR()
    {
        return _lbr;
    }
}
