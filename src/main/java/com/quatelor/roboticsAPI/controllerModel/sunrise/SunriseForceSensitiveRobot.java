package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.ForceData;
import com.quatelor.roboticsAPI.deviceModel.IForceSensitiveRobot;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.Frame;

/**
 * The external force and torque on a frame below the flange of a robot, computed by the controller
 * from the measured joint torques and the load on the flange.
 */
public class SunriseForceSensitiveRobot implements IForceSensitiveRobot {

    private final Robot _robot;
    private final ExternalForceTorqueCalculator _calculator;

    public SunriseForceSensitiveRobot(final Robot robot, final ISSRExecutor ssrExecutor) {
        _robot = robot;
        // The calculator is bound to this robot's name, so this instance serves only this robot.
        _calculator = new ExternalForceTorqueCalculator(ssrExecutor, robot.getName());
    }

    @Override
    public ForceData getExternalForceTorque(final Frame frameOnFlange) {
        // A null frame of reference selects the orientation of the frame on the flange.
        return getExternalForceTorque(frameOnFlange, null);
    }

    /**
     * Without a frame of reference, the force is given in the orientation of the frame on the
     * flange.
     */
    @Override
    public ForceData getExternalForceTorque(final Frame frameOnFlange, final Frame frameOfReference) {
        // Only the first entry of the calculated list is used, cast to the external force-torque
        // type. A null frame of reference is passed on as null, not as a transformation.
        return ((ExternalForceTorqueCalculator.ExternalForceTorqueValues) _calculator.calculate(
                _robot.getRootFrame().transformationFromWorld(), _robot.getFlange().transformationTo(frameOnFlange),
                frameOfReference != null ? frameOnFlange.transformationTo(frameOfReference) : null,
                _robot.calculateLoadOnFlange()).getExternalForceTorque().get(0)).getCartesianForceTorque();
    }
}
