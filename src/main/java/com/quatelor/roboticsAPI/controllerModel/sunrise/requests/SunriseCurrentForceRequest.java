package com.quatelor.roboticsAPI.controllerModel.sunrise.requests;

import com.quatelor.roboticsAPI.controllerModel.sunrise.ExternalForceTorqueCalculator;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRequestService;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.sensorModel.ForceSensorData;
import com.quatelor.roboticsAPI.sensorModel.SensorForExternalForce;

/**
 * A static helper that takes a single snapshot of the external force on an LBR.
 */
public final class SunriseCurrentForceRequest
{
    private SunriseCurrentForceRequest()
    {
    }

    /**
     * @param requestService
     *            - the {@link ISunriseRequestService} instance
     * @param externalForceSensor
     * @param measureFrame
     * @param orientationFrame
     * @return the {@link ForceSensorData} corresponding to the current
     *         measurement of the {@link SensorForExternalForce}
     */
    public static ForceSensorData getCurrentForce(ISunriseRequestService requestService,
            SensorForExternalForce externalForceSensor, AbstractFrame measureFrame, AbstractFrame orientationFrame)
    {
        LBR lbr = externalForceSensor.getLBR();
        ExternalForceTorqueCalculator externalForceTorqueCal =
                new ExternalForceTorqueCalculator(requestService, lbr);
        // The current flange load of the robot is included in the calculation.
        ExternalForceTorqueCalculator.ExternalForceTorqueCalculationResult externalForce =
                externalForceTorqueCal.calculate(measureFrame, orientationFrame,
                        lbr.calculateLoadOnFlange());

        // Only the first result entry is used, and it is cast to the values type. Any other first
        // entry throws a ClassCastException.
        ForceSensorData force =
                ((ExternalForceTorqueCalculator.ExternalForceTorqueValues) externalForce.getExternalForceTorque().get(0))
                        .getCartesianForceTorque();

        return force;
    }

}
