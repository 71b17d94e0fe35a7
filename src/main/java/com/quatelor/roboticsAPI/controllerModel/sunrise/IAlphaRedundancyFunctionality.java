package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.LoadData;

/**
 * Functionality that has to be available at any {@link IRobotPositionProvider} having a Sunrise controller.
 */
public interface IAlphaRedundancyFunctionality {

    /**
     * Calculates the alpha value for a given joint position. If the configured model is no GGA, alpha will be equal to
     * the value of joint angle A3.
     * 
     * @param jointPosition
     *            the {@link JointPosition} for which the alpha value shall be calculated
     * @param loadData
     *            the {@link LoadData} that whose values shall be used for the calculation of the solution
     * @return the calculated alpha value in [deg]
     */
    double getAlphaAngle(final JointPosition jointPosition, final LoadData loadData);

    /**
     * Returns the inverse kinematic for a given reference position and a given alpha value. Some restrictions apply:
     * <ul>
     * <li>this method can only be used with TCPs that have a TransformationProvider of type MotionCenterTransformation.
     * In other words only with tips set by setMotionCenter.</li>
     * <li>All other transformation providers (like Musterstein or SphericalTransformationProvider) rise an
     * UnsupportedOperationException to avoid potential conflicts.</li>
     * </ul>
     * 
     * @param reference
     *            the {@link Frame} which is used as reference, where the IK is calculated for.
     * @param currentPosition
     *            the current {@link JointPosition}, which can be used by the controller to find the nearest
     *            mathematical IK solution in joint space.
     * @param alpha
     *            the value of the alpha angle (swivel angle) for which the IK should be calculated. If the GGA is not
     *            supported or configured in the controller, the returned JointPosition will always have the same value
     *            for A3.
     * @param loadData
     *            the {@link LoadData} that whose values shall be used for the calculation of the solution
     * @return the {@link JointPosition} calculated with the specified frame and alpha value
     */
    JointPosition getAlphaInverseKinematicFromReference(final Frame reference, final JointPosition currentPosition,
            final double alpha, final LoadData loadData);
}
