package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.functional.SpatialObjectPredicates;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.IRobotFlange;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.geometricModel.math.CoordinateAxis;
import com.quatelor.roboticsAPI.deviceModel.DeviceUtilities;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * A condition to evaluate the torque that is currently applied at a spatial
 * object of the world graph.
 */
public class CartesianTorqueCondition extends RobotCondition
{
    private final Frame            _measureFrame;
    private final Frame            _orientationFrame;
    private final Set<CoordinateAxis> _coordinateAxis;
    private final double           _threshold;
    private final double           _tolerance;

    // CHECKSTYLE:OFF ParameterNumber
	/**
	 * Creates a new CartesianTorqueCondition.
	 * 
	 * @param measureFrame
	 *            the base frame for measurement.
	 * @param orientationFrame
	 *            the frame that specifies the orientation to measure the torque.
	 *            If <code>null</code>, the orientation of the <code>measureFrame
	 *            </code> is considered for measuring.
	 * @param coordinateAxes
	 *            the coordinate axes of the orientation considered for measurement.
	 * @param threshold
	 *            the threshold for the torque condition to become true.
	 * @param tolerance
     *			  the time, in ms, to wait before the conditions fires after the trigger event.
	 */
    // CHECKSTYLE:ON
    public CartesianTorqueCondition(Frame measureFrame, Frame orientationFrame, Set<CoordinateAxis> coordinateAxes,
            double threshold, double tolerance)
    {
        // The checks run in this order and stop at the first failure, so a null set is reported
        // before any size check could dereference it.
        if (coordinateAxes == null)
        {
            throw new IllegalArgumentException("Coordinate axes parameter must not be null.");
        }
        else if (coordinateAxes.size() > 3 || coordinateAxes.isEmpty())
        {
            // Only one to three axes are accepted; with a set of CoordinateAxis values this
            // rejects just the empty set, or any enum carrying more than three constants.
            throw new IllegalArgumentException("Invalid number of torque vector components.");
        }
        else if (threshold < 0.0)
        {
            // A threshold of exactly zero is allowed; only negative values are rejected.
            throw new IllegalArgumentException("Threshold must not be negative.");
        }
        else if (tolerance< 0.0)
        {
			// A tolerance of zero is allowed and means no waiting time after the trigger event.
			throw new IllegalArgumentException("Tolerance must not be negative.");
		}

        Frame tempFrame = measureFrame;

        // A null measure frame is accepted; the scene graph object is then simply not set and the
        // condition keeps whatever the superclass default is.
        if (tempFrame != null)
        {
            // The device owning a robot flange is searched starting from the measure frame, so the
            // condition is tied to the robot that carries that frame.
            final SpatialObject object = DeviceUtilities.trySearchDevice(
            		SpatialObjectPredicates.capabilities(IRobotFlange.class),
                    tempFrame);

            setSceneGraphObject(object);
        }

        this._measureFrame = measureFrame;
        this._orientationFrame = orientationFrame;
        // EnumSet.copyOf detaches the stored axes from the caller's set, so later changes to the
        // argument do not alter this condition; it also throws on an empty non-EnumSet collection,
        // which the size check above already rules out.
        this._coordinateAxis = EnumSet.copyOf(coordinateAxes);
        this._threshold = threshold;
        this._tolerance = tolerance;
    }

    /**
	 * Creates a new CartesianTorqueCondition.
	 * 
	 * @param measureFrame
	 *            the base frame for measurement.
	 * @param coordinateAxes
	 *            the coordinate axes of the orientation considered for measurement.
	 * @param threshold
	 *            the threshold for the torque condition to become true.
	 */
    public CartesianTorqueCondition(Frame measureFrame, Set<CoordinateAxis> coordinateAxes, double threshold)
    {
        // Without an explicit tolerance the condition waits 10 ms after the trigger event; every
        // shorter overload uses this same default.
        this(measureFrame, null, coordinateAxes, threshold, 10.0);
    }

    /**
	 * Creates a new CartesianTorqueCondition.
	 * 
	 * @param measureFrame
	 *            the base frame for measurement.
	 * @param coordinateAxes
	 *            the coordinate axes of the orientation considered for measurement.
	 * @param threshold
	 *            the threshold for the torque condition to become true.
	 * @param tolerance
     *			  the time, in ms, to wait before the conditions fires after the trigger event.
	 */
    public CartesianTorqueCondition(Frame measureFrame, Set<CoordinateAxis> coordinateAxes, double threshold,
            double tolerance)
    {
        this(measureFrame, null, coordinateAxes, threshold, tolerance);
    }

    /**
	 * Creates a new CartesianTorqueCondition.
	 * 
	 * @param measureFrame
	 *            the base frame for measurement.
	 * @param orientationFrame
	 *            the frame that specifies the orientation to measure the torque.
	 *            If <code>null</code>, the orientation of the <code>measureFrame
	 *            </code> is considered for measuring.
	 * @param coordinateAxes
	 *            the coordinate axes of the orientation considered for measurement.
	 * @param threshold
	 *            the threshold for the torque condition to become true.
	 */
    public CartesianTorqueCondition(Frame measureFrame, Frame orientationFrame, Set<CoordinateAxis> coordinateAxes,
            double threshold)
    {
        // The 10 ms default here must stay in step with the other overloads that omit the
        // tolerance.
        this(measureFrame, orientationFrame, coordinateAxes, threshold, 10.0);
    }

    /**
	 * @return the base frame used for measurement.
	 */
    public Frame getMeasureFrame()
    {
        return _measureFrame;
    }

    /**
	 * @return the time, in ms, to wait before the conditions fires after the trigger event.
	 */
    public double getTolerance()
	{
		return _tolerance;
	}
    
    /**
	 * @return the frame used for the orientation that is considered for
	 *         measurement.
	 */
    public Frame getOrientationFrame()
    {
        return _orientationFrame;
    }

    /**
	 * @return the set of coordinate axes used for determining the orientation
	 *         for measurement.
	 */
    public Set<CoordinateAxis> getCoordinateAxes()
    {
        // This returns the internal set itself, so a caller that modifies it changes the axes of
        // this condition.
        return _coordinateAxis;
    }

    /**
	 * @return the threshold for the torque condition.
	 */
    public double getThreshold()
    {
        return _threshold;
    }

    /**
     * Creates a spatial torque condition. The condition is measured spatially
     * at a given frame.
     * 
     * @param measureFrame
     *            represents the frame on which the spatial torque condition
     *            will be measured
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            spatial torque condition.
     * @param tolerance
     *            the time, in ms, to wait before the conditions fires after the trigger event.
     * @return CartesianTorqueCondition
     */
    public static CartesianTorqueCondition createSpatialTorqueCondition(Frame measureFrame, double threshold,
            double tolerance)
    {
        return createSpatialTorqueCondition(measureFrame, null, threshold, tolerance);
    }

    /**
     * Creates a spatial torque condition. The condition is measured spatially
     * at a given frame.
     * 
     * @param measureFrame
     *            represents the frame on which the spatial torque condition
     *            will be measured
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            spatial torque condition.
     * @return CartesianTorqueCondition
     */
    public static CartesianTorqueCondition createSpatialTorqueCondition(Frame measureFrame, double threshold)
    {
        return createSpatialTorqueCondition(measureFrame, null, threshold, 10.0);
    }

    /**
     * Creates a spatial torque condition. The condition is measured spatially
     * at a given frame. The orientation used for measurement is determined by
     * the orientation frame. If <code>null</code>, the orientation of the
     * <code>measureFrame</code> is used for measurement.
     * 
     * @param measureFrame
     *            represents the frame on which the spatial torque condition
     *            will be measured
     * @param orientationFrame
     *            the orientation frame used for measurement.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            spatial torque condition.
     * @param tolerance
     *            the time, in ms, to wait before the conditions fires after the trigger event.
     * @return CartesianTorqueCondition
     */
    public static CartesianTorqueCondition createSpatialTorqueCondition(Frame measureFrame, Frame orientationFrame,
            double threshold, double tolerance)
    {
        // All three axes are selected, so the whole torque vector is compared against the
        // threshold.
        return new CartesianTorqueCondition(measureFrame, orientationFrame, EnumSet.of(
            CoordinateAxis.X, CoordinateAxis.Y, CoordinateAxis.Z), threshold, tolerance);
    }

    /**
     * Creates a spatial torque condition. The condition is measured spatially
     * at a given frame. The orientation used for measurement is determined by
     * the orientation frame. If <code>null</code>, the orientation of the
     * <code>measureFrame</code> is used for measurement.
     * 
     * @param measureFrame
     *            represents the frame on which the spatial torque condition
     *            will be measured
     * @param orientationFrame
     *            the orientation frame used for measurement.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            spatial torque condition.
     * @return CartesianTorqueCondition
     */
    public static CartesianTorqueCondition createSpatialTorqueCondition(Frame measureFrame, Frame orientationFrame,
            double threshold)
    {
        return createSpatialTorqueCondition(measureFrame, orientationFrame, threshold, 10.0);
    }

    /**
     * Creates a tilting torque condition. The condition is measured on a
     * measure frame. The orientation of the <code>measureFrame</code> is used
     * for measurement.
     * <p>
     * A tilting torque condition will measure the torque that would tilt the
     * coordinate frame. The torque is decomposed into three components named by
     * the corresponding axis. For example, to get the tilting torque around the
     * z -axis, pass {@link CoordinateAxis#Z} as the normal direction parameter.
     * 
     * @param measureFrame
     *            represents the frame on which the tilting torque will be
     *            measured
     * @param normalDirection
     *            the coordinate axis that is most attracted by the external
     *            force.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            tilting torque condition.
     * @param tolerance
     *            the time, in ms, to wait before the conditions fires after the trigger event.
     * @return CartesianTorqueCondition
     */
    public static CartesianTorqueCondition createTiltingTorqueCondition(Frame measureFrame,
            CoordinateAxis normalDirection, double threshold, double tolerance)
    {
        return createTiltingTorqueCondition(measureFrame, null, normalDirection, threshold, tolerance);
    }

    /**
     * Creates a tilting torque condition. The condition is measured on a
     * measure frame.
     * <p>
     * A tilting torque condition will measure the torque that would tilt the
     * coordinate frame. The torque is decomposed into three components named by
     * the corresponding axis. For example, to get the tilting torque around the
     * z -axis, pass {@link CoordinateAxis#Z} as the normal direction parameter.
     * 
     * @param measureFrame
     *            represents the frame on which the tilting torque will be
     *            measured
     * @param normalDirection
     *            the coordinate axis that is most attracted by the external
     *            force.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            tilting torque condition.
     * @return CartesianTorqueCondition
     */
    public static CartesianTorqueCondition createTiltingTorqueCondition(Frame measureFrame,
            CoordinateAxis normalDirection, double threshold)
    {
        return createTiltingTorqueCondition(measureFrame, null, normalDirection, threshold, 10.0);
    }

    
    /**
     * Creates a tilting torque condition. The condition is measured on a
     * measure frame. The orientation used for measurement is determined by the
     * orientation frame. If <code>null</code>, the orientation of the
     * <code>measureFrame</code> is used for measurement.
     * <p>
     * A tilting torque condition will measure the torque that would tilt the
     * coordinate frame. The torque is decomposed into three components named by
     * the corresponding axis. For example, to get the tilting torque around the
     * z -axis, pass {@link CoordinateAxis#Z} as the normal direction parameter.
     * 
     * @param measureFrame
     *            represents the frame on which the tilting torque will be
     *            measured
     * @param orientationFrame
     *            the orientation frame used for measurement.
     * @param normalDirection
     *            the coordinate axis that is most attracted by the external
     *            force.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            tilting torque condition.
     * @param tolerance
     *            the time, in ms, to wait before the conditions fires after the trigger event.
     * @return CartesianTorqueCondition
     */
    public static CartesianTorqueCondition createTiltingTorqueCondition(Frame measureFrame, Frame orientationFrame,
            CoordinateAxis normalDirection, double threshold, double tolerance)
    {
        // Checked before the switch because switching on a null enum would throw a
        // NullPointerException instead of this clearer message.
        if (normalDirection == null)
        {
            throw new IllegalArgumentException("Coordinate normalDirection parameter must not be null.");
        }
        // The tilting torque uses the two axes perpendicular to the normal; for example a normal
        // of Z selects X and Y.
        switch (normalDirection)
        {
        case X:
            return new CartesianTorqueCondition(measureFrame, orientationFrame, EnumSet.of(
                CoordinateAxis.Y, CoordinateAxis.Z), threshold, tolerance);
        case Y:
            return new CartesianTorqueCondition(measureFrame, orientationFrame, EnumSet.of(
                CoordinateAxis.X, CoordinateAxis.Z), threshold, tolerance);
        case Z:
            return new CartesianTorqueCondition(measureFrame, orientationFrame, EnumSet.of(
                CoordinateAxis.X, CoordinateAxis.Y), threshold, tolerance);
        // Reached only if CoordinateAxis has constants beyond X, Y and Z.
        default:
            throw new IllegalArgumentException("Invalid normal direction.");
        }
    }

    /**
     * Creates a tilting torque condition. The condition is measured on a
     * measure frame. The orientation used for measurement is determined by the
     * orientation frame. If <code>null</code>, the orientation of the
     * <code>measureFrame</code> is used for measurement.
     * <p>
     * A tilting torque condition will measure the torque that would tilt the
     * coordinate frame. The torque is decomposed into three components named by
     * the corresponding axis. For example, to get the tilting torque around the
     * z -axis, pass {@link CoordinateAxis#Z} as the normal direction parameter.
     * 
     * @param measureFrame
     *            represents the frame on which the tilting torque will be
     *            measured
     * @param orientationFrame
     *            the orientation frame used for measurement.
     * @param normalDirection
     *            the coordinate axis that is most attracted by the external
     *            force.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            tilting torque condition.
     * @return CartesianTorqueCondition
     */
    public static CartesianTorqueCondition createTiltingTorqueCondition(Frame measureFrame, Frame orientationFrame,
            CoordinateAxis normalDirection, double threshold)
    {
        return createTiltingTorqueCondition(measureFrame, orientationFrame, normalDirection, threshold, 10.0);
    }
    
    /**
     * Creates a turning torque condition. The condition is measured on a
     * measure frame. The orientation of the <code>measureFrame</code> is used
     * for measurement.
     * 
     * @param measureFrame
     *            represents the frame on which the turning torque condition
     *            will be measured
     * @param direction
     *            direction for turning torque measurement.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            turning torque condition.
     * @param tolerance
     *            the time, in ms, to wait before the conditions fires after the trigger event.
     * @return CartesianTorqueCondition
     */
	public static CartesianTorqueCondition createTurningTorqueCondition(
            Frame measureFrame,  CoordinateAxis direction,
            double threshold, double tolerance) {
		return createTurningTorqueCondition(measureFrame, null, direction,
				threshold, tolerance);
	}

	/**
	 * Creates a turning torque condition. The condition is measured on a
	 * measure frame.
	 * 
	 * @param measureFrame
	 *            represents the frame on which the turning torque condition
	 *            will be measured
	 * @param direction
	 *            direction for turning torque measurement.
	 * @param threshold
	 *            the threshold that characterizes the trigger value of the
	 *            turning torque condition.
	 * @return CartesianTorqueCondition
	 */
	public static CartesianTorqueCondition createTurningTorqueCondition(
            Frame measureFrame, CoordinateAxis direction, double threshold) {
		return createTurningTorqueCondition(measureFrame, null, direction, threshold, 10.0);
	}

	/**
	 * Creates a turning torque condition. The condition is measured on a
	 * measure frame. The orientation used for measurement is determined by the
	 * orientation frame. If <code>null</code>, the orientation of the
	 * <code>measureFrame</code> is used for measurement.
	 * 
	 * @param measureFrame
	 *            represents the frame on which the turning torque condition
	 *            will be measured
	 * @param orientationFrame
	 *            the orientation frame used for measurement.
	 * @param direction
	 *            direction for turning torque measurement.
	 * @param threshold
	 *            the threshold that characterizes the trigger value of the
	 *            turning torque condition.
	 * @param tolerance
     *            the time, in ms, to wait before the conditions fires after the trigger event.
	 * @return CartesianTorqueCondition
	 */
	public static CartesianTorqueCondition createTurningTorqueCondition(
            Frame measureFrame, Frame orientationFrame,
            CoordinateAxis direction, double threshold, double tolerance) {
		// Checked here because EnumSet.of(null) would throw a NullPointerException before the
		// constructor could report the problem.
		if (direction == null) {
			throw new IllegalArgumentException(
					"Coordinate direction parameter must not be null.");
		}
		// A turning torque uses only the single given axis, i.e. the torque about that axis.
		return new CartesianTorqueCondition(measureFrame, orientationFrame,
				EnumSet.of(direction), threshold, tolerance);
	}

	/**
	 * Creates a turning torque condition. The condition is measured on a
	 * measure frame. The orientation used for measurement is determined by the
	 * orientation frame. If <code>null</code>, the orientation of the
	 * <code>measureFrame</code> is used for measurement.
	 * 
	 * @param measureFrame
	 *            represents the frame on which the turning torque condition
	 *            will be measured
	 * @param orientationFrame
	 *            the orientation frame used for measurement.
	 * @param direction
	 *            direction for turning torque measurement.
	 * @param threshold
	 *            the threshold that characterizes the trigger value of the
	 *            turning torque condition.
	 * @return CartesianTorqueCondition
	 */
	public static CartesianTorqueCondition createTurningTorqueCondition(
            Frame measureFrame, Frame orientationFrame,
            CoordinateAxis direction, double threshold) {
		return createTurningTorqueCondition(measureFrame, orientationFrame,
				direction, threshold, 10.0);
	}

	@Override
    public String toString()
    {
        // Locale.ENGLISH keeps a dot as the decimal separator, so the text is the same on every
        // system; the threshold prints with two decimals, e.g. 5.0 becomes 5.00.
        return String.format(Locale.ENGLISH, "'CartesianTorqueCondition: Torque %s >= %.2f'", _coordinateAxis,
                _threshold);
    }
}
