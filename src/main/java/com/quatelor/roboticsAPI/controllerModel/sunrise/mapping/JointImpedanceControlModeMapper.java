/*
 * Maps a joint impedance mode onto the robot's pipe. normalizeControlMode builds a new mode
 * instance from the given one. mapControlMode flags the mapping snapshot for impedance speed limit
 * detection when a snapshot exists. It then names the pipe and passes per-joint stiffness and
 * damping arrays as parameters. The stiffness length is checked against the robot's joint count
 * first.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRobot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.PipeWithControlMode;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.JointImpedanceControlMode;

import java.util.Collection;
import java.util.Collections;

/**
 * The implementation of the mapping from a {@link JointImpedanceControlMode} to
 * a {@link PipeWithControlMode} instance.
 */
public class JointImpedanceControlModeMapper extends RobotMapper {

    @Override
    public Collection<Class<?>> getMappingTypes() {
        return Collections.<Class<?>> singleton(JointImpedanceControlMode.class);
    }

    @Override
    protected JointImpedanceControlMode normalizeControlMode(final SunriseMappingToken info, final IMotionControlMode originalMode) {
        return new JointImpedanceControlMode((JointImpedanceControlMode) originalMode);
    }

    @Override
    protected void mapControlMode(final SunriseMappingToken info, final IMotionControlMode mode, final DeviceMappingResult mapResult) {

        final Robot robot = (Robot) info.getCurrentDevice();
        final PipeWithControlMode pipe = mapResult.getPipe();

        if (info.getDeviceMappingSnapshot() != null) {
            info.getDeviceMappingSnapshot().setNeedImpedanceSpeedLimitDetection(true);
        }
        setJointImpedanceAttributes((JointImpedanceControlMode) mode, pipe, robot);
    }

    private static void setJointImpedanceAttributes(final JointImpedanceControlMode mode, final PipeWithControlMode pipe, final Robot robot) {

        pipe.setPipeName(getPipeName((ISunriseRobot) robot, mode));

        final double[] stiffness = mode.getStiffness();
        final double[] damping = mode.getDamping();

        // A stiffness array whose length differs from the joint count is rejected with
        // IllegalArgumentException before any parameter is added. For example, 6 values for a
        // 7-joint robot fail here.
        if (stiffness.length != robot.getJointCount()) {
            final String errMsg = String.format("Stiffness has invalid joint count of %d, but expecting %d for robot %s", stiffness.length,
                    robot.getJointCount(), robot.getName());
            throw new IllegalArgumentException(errMsg);
        }

        // The arrays are added as they come from the mode, under the parameter names K_j and D_j.
        pipe.addParameter("K_j", stiffness);
        pipe.addParameter("D_j", damping);
    }
}
