package com.quatelor.roboticsAPI.params;

/**
 * Parameter to provide torque sensor limits.<br>
 * The given limits must NOT exceed the maximum limits of the sensors.<br>
 * The parameter contains configuration data of each joint (1-7):
 * <li>Axis 1,2,3: torque sensor limits in Nm,
 * <li>Axis 4,5,6,7: torque sensor limits in Ncm.
 * <p>
 * </p>
 * The <b>default configuration</b> depends on the robot type used. See description to the specific robot.
 */
public class JointTorqueSensorLimitsParameter extends AbstractParameter<double[]>
{

    /**
     * The given limits must NOT exceed the maximum limits of the sensors.<br>
     * You can access the maximum values by using {@link LBR#getMaximumTorqueLimits()}
     *
     * @param sensorLimits
     *            torque sensor limits, one value per joint
     */
    public JointTorqueSensorLimitsParameter(double[] sensorLimits)
    {
        // The array is passed on without a length or range check; axes 1 to 3 are in Nm and 4 to 7
        // in Ncm.
        super(sensorLimits);
    }
}
