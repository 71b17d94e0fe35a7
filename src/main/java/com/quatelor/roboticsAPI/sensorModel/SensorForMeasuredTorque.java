package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.deviceModel.LBR;

/**
 * Class which extends a {@link Sensor} to get measured joint torques acting on the joints.
 * 
 */
public class SensorForMeasuredTorque
extends Sensor<TorqueSensorData>
{
    private final LBR _lbr;

    /**
     * Constructor of {@link SensorForMeasuredTorque}.
     * 
     * @param lbr
     *         to which the sensor belongs, not null
     */
    public SensorForMeasuredTorque(LBR lbr)
    {
        // A null lbr throws NullPointerException here. The device name is "SensorForMeasuredTorque
        // of " followed by the LBR's name.
        super(lbr.getController(), "SensorForMeasuredTorque of " 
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
