/*
 * Gives a robot device torque sensor access over synchronous SSRs. Measured torque and per-joint
 * sensor state are read from device-specific SSRs. External torque is delegated to an
 * ExternalForceTorqueCalculator that shares the same executor and device name. Sensor limits are
 * fixed at construction.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.ITorqueSensitiveRobot;
import com.quatelor.roboticsAPI.sensorModel.TorqueSensorData;

import java.util.Arrays;

/**
 * This class implements {@link ITorqueSensitiveRobot} for {@link SunriseConnection} based robots.
 */
public final class SunriseTorqueSensitiveRobot implements ITorqueSensitiveRobot {

    /** Name of the command to query status of torque sensors */
    private static final String FCTNAME_GET_TORQUE_SENSOR_STATE = "GetStateGMS";
    /** Name of the parameter that will be returned from the above mentioned command. */
    private static final String PARAMETER_NAME_TORQUE_SENSOR_STATE = "JointTorqueState";
    /** If {@link #PARAMETER_NAME_TORQUE_SENSOR_STATE} has this value,
     *  Torque Sensors are ok for the joint that was queried. */
    private static final int GMS_OK = 0;

    private final String _deviceName;
    private final ISSRExecutor _ssrExecutor;
    private final double[] _jtsLimits;
    private final ExternalForceTorqueCalculator _calculator;

    public SunriseTorqueSensitiveRobot(String deviceName, ISSRExecutor ssrExecutor, double[] defaultLimits) {
        _deviceName = deviceName;
        _ssrExecutor = ssrExecutor;

        // The caller's array is copied, so later changes to it do not change the stored limits.
        _jtsLimits = Arrays.copyOf(defaultLimits, defaultLimits.length);
        _calculator = new ExternalForceTorqueCalculator(_ssrExecutor, _deviceName);
    }

    @Override
    public TorqueSensorData getMeasuredTorque() {
        SSR ssr = SSRFactory.createGetMeasuredTorqueSSR(_deviceName);
        Message response = _ssrExecutor.sendSynchronousSSR(ssr);

        // Every value from the first response parameter is negated. For example, [1.5, -2.0]
        // becomes [-1.5, 2.0].
        double[] responseArray = response.getParamDoubleArray(0);
        double[] corrected = new double[responseArray.length];
        for(int i = 0; i < corrected.length; ++i) {
            corrected[i] = -responseArray[i];
        }

        return new TorqueSensorData(corrected);
    }

    @Override
    public TorqueSensorData getExternalTorque(LoadData loadData) {
        // The first three calculator arguments are passed as null, and only the torque of the
        // first entry in the result list is used.
        return new TorqueSensorData(_calculator.calculate(null, null, null, loadData)
                .getExternalForceTorque().get(0).getExternalTorque());
    }

    @Override
    public double[] getTorqueSensorLimits() {
        // Returns the stored array itself, not a new copy.
        return _jtsLimits;
    }

    @Override
    public boolean checkTorqueSensor(JointEnum joint) {
        SSR checkTorqueSensorStateSSR = SSRFactory.createDeviceFunctionRequest(_deviceName,
                FCTNAME_GET_TORQUE_SENSOR_STATE);
        // The queried joint is sent as its integer index.
        checkTorqueSensorStateSSR.addParam(joint.toInt());

        Message response = _ssrExecutor.sendSynchronousSSR(checkTorqueSensorStateSSR);

        int sensorState = response.getParamInt(PARAMETER_NAME_TORQUE_SENSOR_STATE);
        // Only a state of exactly GMS_OK (0) counts as a working sensor; any other value returns
        // false.
        if (sensorState == GMS_OK) {
            return true;
        }
        return false;
    }
}
