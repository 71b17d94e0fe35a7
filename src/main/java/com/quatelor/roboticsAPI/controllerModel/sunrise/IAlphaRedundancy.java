package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.Tool;

/**
 * Interface that describes the functionality of the GGA extension (Generalized Alpha Redundancy).
 */
public interface IAlphaRedundancy extends IAlphaRedundancyFunctionality {

    /**
     * Calculates the alpha value for a given joint position. If the configured model is no GGA, alpha will be equal to
     * the value of joint angle A3.
     * 
     * @param jointPosition
     *            the {@link JointPosition} for which the alpha value shall be calculated
     * @return the calculated alpha value in [deg]
     */
    double getAlphaAngle(final JointPosition jointPosition);

    /**
     * Calculates the alpha value for a given joint position. If the configured model is no GGA, alpha will be equal to
     * the value of joint angle A3.
     * 
     * @param jointPosition
     *            the {@link JointPosition} for which the alpha value shall be calculated
     * @param tool
     *            the {@link Tool} that should be used as load for the calculation
     * @return the calculated alpha value in [deg]
     */
    double getAlphaAngle(final JointPosition jointPosition, final Tool tool);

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
     *            The {@link Frame} which is used as reference, where the IK is calculated for.
     * @param currentPosition
     *            The current {@link JointPosition}, which can be used by the controller to find the nearest
     *            mathematical IK solution in joint space.
     * @param alpha
     *            The value of the alpha angle for which the IK should be calculated in [deg]. If the GGA is not
     *            supported or configured in the controller, the returned JointPosition will always have the same value
     *            for A3
     * @return the {@link JointPosition} calculated with the specified frame and alpha value
     */
    JointPosition getAlphaInverseKinematicFromReference(final Frame reference, final JointPosition currentPosition,
            final double alpha);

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
     *            The {@link Frame} which is used as reference, where the IK is calculated for.
     * @param currentPosition
     *            The current {@link JointPosition}, which can be used by the controller to find the nearest
     *            mathematical IK solution in joint space.
     * @param alpha
     *            The value of the alpha angle for which the IK should be calculated in [deg]. If the GGA is not
     *            supported or configured in the controller, the returned JointPosition will always have the same value
     *            for A3.
     * @param tool
     *            the {@link Tool} that should be used as load for the calculation
     * @return the {@link JointPosition} calculated with the specified frame and alpha value
     */
    JointPosition getAlphaInverseKinematicFromReference(final Frame reference, final JointPosition currentPosition,
            final double alpha, final Tool tool);

}
