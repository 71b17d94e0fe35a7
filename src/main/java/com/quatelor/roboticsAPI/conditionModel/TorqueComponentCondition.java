package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.math.CoordinateAxis;
import com.quatelor.roboticsAPI.RoboticsAPIUtilities;
import com.quatelor.roboticsAPI.deviceModel.Robot;

import java.util.Locale;

/**
 * A {@link RobotCondition} that is triggered if a torque component exceeds the given minimum or maximum, respectively.
 * The torque is acting on a measuring Frame; an optional Frame can be declared, in order to determine the acting of the
 * torque.
 */
public class TorqueComponentCondition extends RobotCondition {

    /**
     * A frame at which <em>externally</em> acting forces are supposed to be measured,<br>
     * Must be a {@link ToolFrame} for correct operation.
     */
    private final Frame _measureFrame;
    /**
     * {@link Frame} which defines the coordinate system of {@link _component}.<br>
     * Defaults to {@link _measureFrame}.
     */
    private final Frame _orientationFrame;
    /**
     * The component of the torque which is checked to be outside of the interval ({@link _min}, {@link _max}).<br>
     */
    private final CoordinateAxis _component;
    /**
     * The lower bound of the torque component.
     */
    private final double _min;
    /**
     * The upper bound of the torque component.
     */
    private final double _max;
    /**
     * The tolerance range for triggering the condition.
     */
    private final double _tolerance;

    /**
     * Creates a condition that is triggered if one torque component exceeds its corresponding minimum or maximum
     * hardware limit, respectively.
     * The {@link CoordinateAxis} is with respect to {@code measureFrame}, whereas the latter must relate to the tip
     * Frame of a robot, so it has a non-{@code null} parent device.
     *
     * @param measureFrame
     *            the torque is measured with respect to this Frame (= its orientation)
     * @param component
     *            the component of the torque vector
     * @param min
     *            the lower bound that the torque component must not undercut
     * @param max
     *            the upper bound that the torque component must not exceed
     * @throws IllegalArgumentException
     *             if the {@link CoordinateAxis} is {@code null},<br>
     *             if {@code min >= max}
     * @see TorqueComponentCondition
     */
    public TorqueComponentCondition(Frame measureFrame, CoordinateAxis component, double min, double max) {
        // Defaults: no orientation frame, which means the measure frame gives the axes, and a
        // tolerance of 10.
        this(measureFrame, null, component, min, max, 10.);
    }

    /**
     * Creates a condition that is triggered if one torque component exceeds its corresponding minimum or maximum
     * hardware limit, respectively.
     * The {@link CoordinateAxis} is with respect to {@code orientationFrame}, whereas measuring location is determined
     * by {@code measureFrame}.
     * <p>
     * Note that the torque is defined with respect to {@code measureFrame}, which must relate to the tip Frame of a
     * robot device, that is, must have a non-{@code null} parent device.
     *
     * @param measureFrame
     *            the torque is measured with respect to this Frame: its location determines the location of <em>applied
     *            </em> load
     * @param orientationFrame
     *            the Frame that defines the coordinate system for the value of {@code component}
     * @param component
     *            the component of the torque vector
     * @param min
     *            the lower bound that the torque component must not undercut
     * @param max
     *            the upper bound that the torque component must not exceed
     * @throws IllegalArgumentException
     *             if the {@link CoordinateAxis} is {@code null},<br>
     *             if {@code min >= max}
     * @see TorqueComponentCondition
     */
    public TorqueComponentCondition(Frame measureFrame, Frame orientationFrame, CoordinateAxis component, double min,
            double max) {
        // Same default tolerance of 10 as the two-frame-less overload.
        this(measureFrame, orientationFrame, component, min, max, 10.);
    }

    /**
     * Creates a condition that is triggered if one torque component exceeds its corresponding minimum or maximum
     * hardware limit, respectively.
     * The {@link CoordinateAxis} is with respect to {@code measureFrame}, whereas the latter must relate to the tip
     * Frame of a robot, so it has a non-{@code null} parent device.
     *
     * @param measureFrame
     *            the torque is measured with respect to this Frame (= its orientation)
     * @param component
     *            the component of the torque vector
     * @param min
     *            the lower bound that the torque component must not undercut
     * @param max
     *            the upper bound that the torque component must not exceed
     * @param tolerance
     *   reduces possible deviations of the torque actually occurring during measurements, resulting in a tolerance
     *   range for triggering the condition
     * @throws IllegalArgumentException
     *             if the {@link CoordinateAxis} is {@code null},<br>
     *             if {@code min >= max},<br>
     *             if {@code tolerance} is negative
     * @see TorqueComponentCondition
     */
    public TorqueComponentCondition(Frame measureFrame, CoordinateAxis component, double min, double max, double tolerance) {
        // A null orientation frame is passed, so the component axis refers to the measure frame.
        this(measureFrame, null, component, min, max, tolerance);
    }

    /**
     * Creates a condition that is triggered if one torque component exceeds its corresponding minimum or maximum
     * hardware limit, respectively.
     * The {@link CoordinateAxis} is with respect to {@code orientationFrame}, whereas measuring location is determined
     * by {@code measureFrame}.
     * <p>
     * Note that the torque is defined with respect to {@code measureFrame}, which must relate to the tip Frame of a
     * robot device, that is, must have a non-{@code null} parent device.
     *
     * @param measureFrame
     *            the torque is measured with respect to this Frame: its location determines the location of <em>applied
     *            </em> load
     * @param orientationFrame
     *            the Frame that defines the coordinate system for the value of {@code component}
     * @param component
     *            the component of the torque vector
     * @param min
     *            the lower bound that the torque component must not undercut
     * @param max
     *            the upper bound that the torque component must not exceed
     * @param tolerance
     *   reduces possible deviations of the torque actually occurring during measurements, resulting in a tolerance
     *   range for triggering the condition
     * @throws IllegalArgumentException
     *             if the {@link CoordinateAxis} is {@code null},<br>
     *             if {@code min >= max},<br>
     *             if {@code tolerance} is negative
     * @see TorqueComponentCondition
     */
    public TorqueComponentCondition(Frame measureFrame, Frame orientationFrame, CoordinateAxis component, double min,
            double max, double tolerance) {
        if (component == null) {
            throw new IllegalArgumentException("Component parameter must not be null.");
        }
        // Unlike JointTorqueCondition, equal bounds are rejected here: min 2.0 with max 2.0
        // throws.
        if (min >= max) {
            throw new IllegalArgumentException("The minimum must not be greater or equal to the maximum.");
        }
        // A tolerance of zero is accepted; only values below zero throw.
        if (tolerance < 0) {
            throw new IllegalArgumentException("Tolerance must not be negative.");
        }

        // A null measure frame is accepted and stored; the robot is then simply not set from it.
        Frame tempFrame = measureFrame;
        if (tempFrame != null) {
            // The robot is derived from the device found above the measure frame; if the search
            // finds none, the result is passed to setRobot as is.
            setRobot(RoboticsAPIUtilities.trySearchDevice(Robot.class, tempFrame));
        }

        // Fields are assigned after setRobot, so setRobot must not depend on these fields.
        _measureFrame = measureFrame;
        _orientationFrame = orientationFrame;
        _component = component;
        _min = min;
        _max = max;
        _tolerance = tolerance;
    }

    /**
     * Returns the measuring Frame.<br>
     * Note that this is <em> not </em> necessarily the same as the Frame which defines the
     * orientation of the torque measured.<br>
     * The latter can be obtained with {@link TorqueComponentCondition#getOrientationFrame}.
     *
     * @return the measuring Frame
     */
    public Frame getMeasureFrame() {
        return _measureFrame;
    }

    /**
     * Returns the sensitivity to small deviations of the torque measured.
     *
     * @return the sensitivity
     */
    public double getTolerance() {
        return _tolerance;
    }


    /**
     * Retrieves the {@link Frame} associated with the orientation of the measured component.
     *
     * @return the underlying orientation {@link Frame}.
     */
    public Frame getOrientationFrame() {
        return _orientationFrame;
    }


    /**
     * Retrieves the {@link CoordinateAxis} associated with the measured component.
     *
     * @return the underlying {@link CoordinateAxis}.
     */
    public CoordinateAxis getCoordinateAxis() {
        return _component;
    }

    /**
     * Returns the lower bound for the monitored element of the Cartesian torque.<br>
     * This value is according to {@link TorqueComponentCondition#getOrientationFrame}.
     *
     * @return the lower bound
     */
    public double getMin() {
        return _min;
    }

    /**
     * Returns the upper bound for the monitored element of the Cartesian torque.<br>
     * This value is according to {@link TorqueComponentCondition#getOrientationFrame}.
     *
     * @return the upper bound
     */
    public double getMax() {
        return _max;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the decimal point as '.' regardless of the default locale, e.g.
        // "-1.50".
        return String.format(Locale.ENGLISH, "'TorqueComponentCondition: %.2f <= Torque on %s >= %.2f'", _min,
                _component.toString(), _max);
    }
}
