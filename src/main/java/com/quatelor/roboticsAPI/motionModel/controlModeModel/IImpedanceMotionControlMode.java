package com.quatelor.roboticsAPI.motionModel.controlModeModel;

/**
 * A control mode in which the robot behaves compliant.
 */
public interface IImpedanceMotionControlMode extends IMotionControlMode {
    /**
     * @return the maximum joint deltas, one per joint, or {@code null} if none are set.
     */
    double[] getMaxJointDeltas();
}
