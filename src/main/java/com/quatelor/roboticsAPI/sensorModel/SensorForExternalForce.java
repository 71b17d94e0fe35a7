package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;

/**
 * Class which extends a {@link Sensor} to get estimated forces.
 * 
 * <p>
 * Creating {@link SensorForExternalForce} gives the possibility to get information about forces which are estimated by
 * the LBR controller. This data can be retrieved using {@link #getSensorData()} and
 * {@link #getSensorData(AbstractFrame, AbstractFrame)}. Changing the {@link AbstractFrame} changes the position
 * including orientation of the measured force in Cartesian space.
 * 
 */
public class SensorForExternalForce
extends Sensor<ForceSensorData>
{
    private final LBR _lbr;

    /**
     * Constructor of {@link SensorForExternalForce}.
     * 
     * @param lbr
     *            to which the sensor belongs, not null
     */
    public SensorForExternalForce(LBR lbr)
    {
        // A null lbr throws NullPointerException here. The device name is "SensorForExternalForce
        // of " followed by the LBR's name.
        super(lbr.getController(), "SensorForExternalForce of " 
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

    /**
     * Creates a new {@link GetForceSensorDataRequest} measured at the flange.
     * 
     * @return
     *     a new {@link GetForceSensorDataRequest}
     */
    @Override
    protected GetForceSensorDataRequest createRequest()
    {
        // The default request measures at the flange with no orientation frame. The no-argument
        // getSensorData() uses it and then applies the added processors.
        return new GetForceSensorDataRequest(this, _lbr.getFlange(), null);
    }
    
    /**
     * Gets a {@link ForceSensorData} object which contains information about the cartesian force and torque estimated
     * by the controller of the {@link LBR} which is using this {@link Sensor}.
     * 
     * @param measureFrame
     *            the reference frame which defines the measurement point of the force sensor, not null
     * @param orientationFrame
     *            the optional reference frame which defines the orientation of the measured force, can be null
     * @return - the force sensor data
     */
    public ForceSensorData getSensorData(final AbstractFrame measureFrame, final AbstractFrame orientationFrame)
    {
        // This overload builds its own request, skipping createRequest and processSensorData. Its
        // result therefore never passes through the added processors. orientationFrame may be null
        // and is passed on unchanged.
        if (measureFrame == null)
        {
            throw new IllegalArgumentException("measureFrame is null");
        }
        GetForceSensorDataRequest req = new GetForceSensorDataRequest(this, measureFrame, orientationFrame);
        getController().getRequestService().performRequest(req);
        return req.getResult();
    }
}
