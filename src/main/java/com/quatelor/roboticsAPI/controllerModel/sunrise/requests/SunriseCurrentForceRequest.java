/*
 * Reads the external force and torque of the robot behind a force sensor and repackages them as
 * sensor data. The robot's force-sensitive capability is asked for the values in the given measure
 * and orientation frames. Force, torque and both inaccuracies are then copied into a new
 * ForceSensorData.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.requests;

import com.quatelor.roboticsAPI.deviceModel.ForceData;
import com.quatelor.roboticsAPI.deviceModel.IForceSensitiveRobot;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.sensorModel.ForceSensorData;
import com.quatelor.roboticsAPI.sensorModel.SensorForExternalForce;

public final class SunriseCurrentForceRequest
{
    /**
     * Only static use is intended, so no instances can be made.
     */
    private SunriseCurrentForceRequest()
    {
    }

    /**
     * @param externalForceSensor
     * @param measureFrame
     * @param orientationFrame
     * @return the {@link ForceSensorData} corresponding to the current
     *         measurement of the {@link SensorForExternalForce}
     */
    public static ForceSensorData getCurrentForce(SensorForExternalForce externalForceSensor,
            AbstractFrame measureFrame, AbstractFrame orientationFrame)
    {
        // Both frames are cast to Frame, so passing any other AbstractFrame subtype throws
        // ClassCastException here.
        ForceData force = externalForceSensor.getLBR().getCapability(IForceSensitiveRobot.class)
                .getExternalForceTorque((Frame) measureFrame, (Frame) orientationFrame);

        return new ForceSensorData(force.getForce(), force.getTorque(), force.getForceInaccuracy(),
                force.getTorqueInaccuracy());
    }

}
