package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.deviceModel.LBR;

/**
 * Class which extends a {@link Sensor} to get estimated joint torques acting on the joints.
 * 
 */
public class SensorForExternalTorque
extends Sensor<TorqueSensorData>
{
    private final LBR _lbr;

    /**
     * Constructor of {@link SensorForExternalTorque}.
     * 
     * @param lbr
     *         to which the sensor belongs, not null
     */
    public SensorForExternalTorque(LBR lbr)
    {
        // A null lbr throws NullPointerException here. The device name is "SensorForExternalTorque
        // of " followed by the LBR's name.
        super(lbr.getController(), "SensorForExternalTorque of " 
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
