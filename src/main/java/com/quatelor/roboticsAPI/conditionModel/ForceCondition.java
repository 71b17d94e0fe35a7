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
 * A condition to evaluate the force part that is currently applied at a
 * spatial object.
 * <p>
 * By default, the complete Cartesian force vector is evaluated to check whether
 * it is greater or equal than the specified threshold. For more fine-grained
 * control, pass {@link #createShearForceCondition(Frame, CoordinateAxis, double)}
 * a coordinate normal direction specifying the coordinate axis that is most
 * attracted by the external force. It will measure the force component in the
 * plane that is perpendicular to the specified axis. For example, to get the
 * shear force within the x-y plane, use {@link CoordinateAxis#Z} as the normal
 * axis. Additionally, use the combination {@link CoordinateAxis#X} and a
 * {@link ForceCondition} with threshold zero to monitor whether the force
 * has a direction change from positive to negative along the x axis.
 */
public class ForceCondition extends RobotCondition
{
    private final Frame                _measureFrame;
    private final Frame                _orientationFrame;
    private final Set<CoordinateAxis> _coordinateAxes;
    private final double               _threshold;
    private final double               _tolerance;

    // CHECKSTYLE:OFF ParameterNumber
	/**
	 * Creates a new ForceCondition.
	 * 
	 * @param measureFrame
	 *            the base frame for measurement.
	 * @param orientationFrame
	 *            the frame that specifies the orientation to measure the force.
	 *            If <code>null</code>, the orientation of the
	 *            <code>measureFrame</code> is considered for measuring.
	 * @param coordinateAxes
	 *            the coordinate axes of the orientation considered for measurement.
	 * @param threshold
	 *            the threshold for the force condition to become true.
	 * @param tolerance
     *			  the time, in ms, to wait before the conditions fires after the trigger event.
	 */
    // CHECKSTYLE:ON
    public ForceCondition(Frame measureFrame, Frame orientationFrame, Set<CoordinateAxis> coordinateAxes,
            double threshold, double tolerance)
    {
        // The checks run in this order and stop at the first failure, so a null set is reported
        // before its size is read.
        if (coordinateAxes == null)
        {
            throw new IllegalArgumentException("Coordinate axes parameter must not be null.");
        }
        else if (coordinateAxes.size() > 3 || coordinateAxes.isEmpty())
        {
            // One to three axes are accepted; the empty set is always rejected.
            throw new IllegalArgumentException("Invalid number of force vector components.");
        }
        else if (threshold < 0.0)
        {
            // A threshold of exactly zero is allowed, which the class description uses to watch
            // for a change of force direction.
            throw new IllegalArgumentException("Threshold must not be negative.");
        }
        else if (tolerance < 0.0)
        {
			// A tolerance of zero is allowed and means no waiting time after the trigger event.
			throw new IllegalArgumentException("Tolerance must not be negative.");
		}
        Frame tempFrame = measureFrame;

        // A null measure frame is accepted; the scene graph object is then left unset.
        if (tempFrame != null)
        {
            // The device owning a robot flange is searched starting from the measure frame,
            // binding the condition to that robot.
            final SpatialObject object = DeviceUtilities.trySearchDevice(
            		SpatialObjectPredicates.capabilities( IRobotFlange.class ),
                    tempFrame);

            setSceneGraphObject(object);
        }

        this._measureFrame = measureFrame;
        this._orientationFrame = orientationFrame;
        // EnumSet.copyOf detaches the stored axes from the caller's set, so later changes to the
        // argument do not affect this condition.
        this._coordinateAxes = EnumSet.copyOf(coordinateAxes);
        this._threshold = threshold;
        this._tolerance = tolerance;
    }

    /**
	 * Creates a new ForceCondition.
	 * 
	 * @param measureFrame
	 *            the base frame for measurement.
	 * @param coordinateAxes
	 *            the coordinate axes of the orientation considered for measurement.
	 * @param threshold
	 *            the threshold for the force condition to become true.
	 */
    public ForceCondition(Frame measureFrame, Set<CoordinateAxis> coordinateAxes, double threshold)
    {
        // Without an explicit tolerance the condition waits 10 ms after the trigger event; the
        // other shorter overloads use the same default.
        this(measureFrame, null, coordinateAxes, threshold, 10.0);
    }

    /**
	 * Creates a new ForceCondition.
	 * 
	 * @param measureFrame
	 *            the base frame for measurement.
	 * @param coordinateAxes
	 *            the coordinate axes of the orientation considered for measurement.
	 * @param threshold
	 *            the threshold for the force condition to become true.
	 * @param tolerance
     *			  the time, in ms, to wait before the conditions fires after the trigger event.
	 */
    public ForceCondition(Frame measureFrame, Set<CoordinateAxis> coordinateAxes, double threshold, double tolerance)
    {
        this(measureFrame, null, coordinateAxes, threshold, tolerance);
    }

    /**
	 * Creates a new ForceCondition.
	 * 
	 * @param measureFrame
	 *            the base frame for measurement.
	 * @param orientationFrame
	 *            the frame that specifies the orientation to measure the force.
	 *            If <code>null</code>, the orientation of the
	 *            <code>measureFrame</code> is considered for measuring.
	 * @param coordinateAxes
	 *            the coordinate axes of the orientation considered for measurement.
	 * @param threshold
	 *            the threshold for the force condition to become true.
	 */
    public ForceCondition(Frame measureFrame, Frame orientationFrame, Set<CoordinateAxis> coordinateAxes,
            double threshold)
    {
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
        return _coordinateAxes;
    }

    /**
	 * @return the threshold for the force condition.
	 */
    public double getThreshold()
    {
        return _threshold;
    }

	 /**
     * Creates a spatial force condition. The condition is measured spatially
     * at a given frame.
     * 
     * @param measureFrame
     *            represents the frame on which the spatial force condition will
     *            be measured.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            spatial force condition in Newton.
     * @param tolerance
     *            the time, in ms, to wait before the conditions fires after the trigger event.
     * @return ForceCondition
     */
    public static ForceCondition createSpatialForceCondition(Frame measureFrame, double threshold, double tolerance)
    {
        return createSpatialForceCondition(measureFrame, null, threshold, tolerance);
    }
    
    /**
     * Creates a spatial force condition. The condition is measured spatially
     * at a given frame.
     * 
     * @param measureFrame
     *            represents the frame on which the spatial force condition will
     *            be measured
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            spatial force condition in Newton.
     * @return ForceCondition
     */
    public static ForceCondition createSpatialForceCondition(Frame measureFrame, double threshold)
    {
        return createSpatialForceCondition(measureFrame, null, threshold, 10.0);
    }
    
    /**
     * Creates a spatial force condition. The condition is measured spatially
     * at a given frame. The orientation used for measurement is determined by
     * the orientation frame. If <code>null</code>, the orientation of the
     * <code>measureFrame</code> is used for measurement.
     * 
     * @param measureFrame
     *            represents the frame on which the spatial force condition will
     *            be measured
     * @param orientationFrame
     *            the force orientation frame used for measurement.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            spatial force condition in Newton.
     * @param tolerance
     *            the time, in ms, to wait before the conditions fires after the trigger event.
     * @return ForceCondition
     */
    public static ForceCondition createSpatialForceCondition(Frame measureFrame, Frame orientationFrame,
            double threshold, double tolerance)
    {
        // All three axes are selected, so the magnitude of the whole force vector is compared
        // against the threshold.
        return new ForceCondition(measureFrame, orientationFrame, EnumSet.of(
            CoordinateAxis.X, CoordinateAxis.Y, CoordinateAxis.Z), threshold, tolerance);
    }
    
    /**
     * Creates a spatial force condition. The condition is measured spatially
     * at a given frame. The orientation used for measurement is determined by
     * the orientation frame. If <code>null</code>, the orientation of the
     * <code>measureFrame</code> is used for measurement.
     *
     * @param measureFrame
     *            represents the frame on which the spatial force condition will
     *            be measured
     * @param orientationFrame
     *            the force orientation frame used for measurement.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            spatial force condition in Newton.
     * @return ForceCondition
     */
    public static ForceCondition createSpatialForceCondition(Frame measureFrame, Frame orientationFrame,
            double threshold)
    {
        return createSpatialForceCondition(measureFrame, orientationFrame, threshold, 10.0);
    }

    /**
     * Creates a shear force condition. The condition is measured on a measure
     * frame. The orientation of the <code>measureFrame</code> is used for
     * measurement.
     * <p>
     * By default, the complete Cartesian force vector is evaluated to check
     * whether it is greater or equal than the specified threshold. A shear
     * force condition offers somewhat more fine grained control, because it
     * measures the force component in the plane perpendicular to the specified
     * normal direction. For example, to get the shear force within the x-y
     * plane, use {@link CoordinateAxis#Z} as the normal axis. Additionally, use
     * the combination of the X axis and a ForceCondition with threshold zero to
     * monitor whether the force has a direction change from positive to
     * negative along the x axis.
     * 
     * @param measureFrame
     *            represents the frame on which the shear force condition will
     *            be measured
     * @param normalDirection
     *            the coordinate axis that is most attracted by the external
     *            force.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            shear force condition in Newton.
     * @param tolerance
     *            the time, in ms, to wait before the conditions fires after the trigger event.
     * @return ForceCondition
     */
    public static ForceCondition createShearForceCondition(Frame measureFrame, CoordinateAxis normalDirection,
            double threshold, double tolerance)
    {
        return createShearForceCondition(measureFrame, null, normalDirection, threshold, tolerance);
    }

    /**
     * Creates a shear force condition. The condition is measured on a measure
     * frame.
     * <p>
     * By default, the complete Cartesian force vector is evaluated to check
     * whether it is greater or equal than the specified threshold. A shear
     * force condition offers somewhat more fine grained control, because it
     * measures the force component in the plane perpendicular to the specified
     * normal direction. For example, to get the shear force within the x-y
     * plane, use {@link CoordinateAxis#Z} as the normal axis. Additionally, use
     * the combination of the X axis and a ForceCondition with threshold zero to
     * monitor whether the force has a direction change from positive to
     * negative along the x axis.
     * 
     * @param measureFrame
     *            represents the frame on which the shear force condition will
     *            be measured
     * @param normalDirection
     *            the coordinate axis that is most attracted by the external
     *            force.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            shear force condition in Newton.
     * @return ForceCondition
     */
    public static ForceCondition createShearForceCondition(Frame measureFrame, CoordinateAxis normalDirection,
            double threshold)
    {
        return createShearForceCondition(measureFrame, null, normalDirection, threshold, 10.0);
    }

    /**
     * Creates a shear force condition. The condition is measured on a measure
     * frame. The orientation used for measurement is determined by the
     * orientation frame. If <code>null</code>, the orientation of the
     * <code>measureFrame</code> is used for measurement.
     * <p>
     * By default, the complete Cartesian force vector is evaluated to check
     * whether it is greater or equal than the specified threshold. A shear
     * force condition offers somewhat more fine grained control, because it
     * measures the force component in the plane perpendicular to the specified
     * normal direction. For example, to get the shear force within the x-y
     * plane, use {@link CoordinateAxis#Z} as the normal axis. Additionally, use
     * the combination of the X axis and a ForceCondition with threshold zero to
     * monitor whether the force has a direction change from positive to
     * negative along the x axis.
     * 
     * @param measureFrame
     *            represents the frame on which the shear force condition will
     *            be measured
     * @param orientationFrame
     *            the force orientation frame used for measurement.
     * @param normalDirection
     *            the coordinate axis that is most attracted by the external
     *            force.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            shear force condition in Newton.
     * @param tolerance
     *            the time, in ms, to wait before the conditions fires after the trigger event.
     * @return ForceCondition
     */
    public static ForceCondition createShearForceCondition(Frame measureFrame, Frame orientationFrame,
            CoordinateAxis normalDirection, double threshold, double tolerance)
    {
        // Checked before the switch because switching on a null enum would throw a
        // NullPointerException instead of this clearer message.
        if (normalDirection == null)
        {
            throw new IllegalArgumentException("Coordinate normalDirection parameter must not be null.");
        }
        // The shear force uses the two axes spanning the plane perpendicular to the normal; for
        // example a normal of Z selects X and Y.
        switch (normalDirection)
        {
        case X:
            return new ForceCondition(measureFrame, orientationFrame, EnumSet.of(CoordinateAxis.Y, CoordinateAxis.Z),
                    threshold, tolerance);
        case Y:
            return new ForceCondition(measureFrame, orientationFrame, EnumSet.of(CoordinateAxis.X, CoordinateAxis.Z),
                    threshold, tolerance);
        case Z:
            return new ForceCondition(measureFrame, orientationFrame, EnumSet.of(CoordinateAxis.X, CoordinateAxis.Y),
                    threshold, tolerance);
        // Reached only if CoordinateAxis has constants beyond X, Y and Z.
        default:
            throw new IllegalArgumentException("Invalid normal direction.");
        }
    }

    /**
     * Creates a shear force condition. The condition is measured on a measure
     * frame. The orientation used for measurement is determined by the
     * orientation frame. If <code>null</code>, the orientation of the
     * <code>measureFrame</code> is used for measurement.
     * <p>
     * By default, the complete Cartesian force vector is evaluated to check
     * whether it is greater or equal than the specified threshold. A shear
     * force condition offers somewhat more fine grained control, because it
     * measures the force component in the plane perpendicular to the specified
     * normal direction. For example, to get the shear force within the x-y
     * plane, use {@link CoordinateAxis#Z} as the normal axis. Additionally, use
     * the combination of the X axis and a ForceCondition with threshold zero to
     * monitor whether the force has a direction change from positive to
     * negative along the x axis.
     * 
     * @param measureFrame
     *            represents the frame on which the shear force condition will
     *            be measured
     * @param orientationFrame
     *            the force orientation frame used for measurement.
     * @param normalDirection
     *            the coordinate axis that is most attracted by the external
     *            force.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            shear force condition in Newton.
     * @return ForceCondition
     */
    public static ForceCondition createShearForceCondition(Frame measureFrame, Frame orientationFrame,
            CoordinateAxis normalDirection, double threshold)
    {
        return createShearForceCondition(measureFrame, orientationFrame, normalDirection, threshold, 10.0);
    }

    /**
     * Creates a normal force condition. The condition is measured on a measure
     * frame. The orientation used for measurement is determined by the
     * orientation frame. If <code>null</code>, the orientation of the
     * <code>measureFrame</code> is used for measurement.
     * <p>
     * A normal force condition will measure the force component in the given
     * direction.
     * 
     * @param measureFrame
     *            represents the frame on which the normal force condition will
     *            be measured
     * @param orientationFrame
     *            the orientation frame used for measurement.
     * @param direction
     *            the force direction for measurement.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            normal force condition in Newton.
     * @param tolerance
     *            the time, in ms, to wait before the conditions fires after the trigger event.
     * @return ForceCondition
     */
    public static ForceCondition createNormalForceCondition(Frame measureFrame, Frame orientationFrame,
        CoordinateAxis direction, double threshold, double tolerance)
    {
        // Checked here because EnumSet.of(null) would throw a NullPointerException before the
        // constructor could report it.
        if (direction == null)
        {
            throw new IllegalArgumentException("Coordinate direction parameter must not be null.");
        }
        // A normal force uses only the single given axis, i.e. the force component along that
        // direction.
        return new ForceCondition(measureFrame, orientationFrame, EnumSet.of(direction), threshold, tolerance);
    }

    /**
     * Creates a normal force condition. The condition is measured on a measure
     * frame. The orientation used for measurement is determined by the
     * orientation frame. If <code>null</code>, the orientation of the
     * <code>measureFrame</code> is used for measurement.
     * <p>
     * A normal force condition will measure the force component in the given
     * direction.
     * 
     * @param measureFrame
     *            represents the frame on which the normal force condition will
     *            be measured
     * @param orientationFrame
     *            the orientation frame used for measurement.
     * @param direction
     *            the force direction for measurement.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            normal force condition in Newton.
     * @return ForceCondition
     */
    public static ForceCondition createNormalForceCondition(Frame measureFrame, Frame orientationFrame,
            CoordinateAxis direction, double threshold)
    {
        return createNormalForceCondition(measureFrame, orientationFrame, direction, threshold, 10.0);
    }

    /**
     * Creates a normal force condition. The condition is measured on a measure
     * frame.
     * <p>
     * A normal force condition will measure the force component in the given
     * direction.
     * 
     * @param measureFrame
     *            represents the frame on which the normal force condition will
     *            be measured
     * @param direction
     *            the force direction for measurement.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            normal force condition in Newton.
     * @param tolerance
     *            the time, in ms, to wait before the conditions fires after the trigger event.
     * @return ForceCondition
     */
    public static ForceCondition createNormalForceCondition(Frame measureFrame, CoordinateAxis direction,
        double threshold, double tolerance)
    {
        return createNormalForceCondition(measureFrame, null, direction, threshold, tolerance);
    }

    /**
     * Creates a normal force condition. The condition is measured on a measure
     * frame.
     * <p>
     * A normal force condition will measure the force component in the given
     * direction.
     *
     * @param measureFrame
     *            represents the frame on which the normal force condition will
     *            be measured
     * @param direction
     *            the force direction for measurement.
     * @param threshold
     *            the threshold that characterizes the trigger value of the
     *            normal force condition in Newton.
     * @return ForceCondition
     */
    public static ForceCondition createNormalForceCondition(Frame measureFrame, CoordinateAxis direction,
            double threshold)
    {
        return createNormalForceCondition(measureFrame, null, direction, threshold, 10.0);
    }

    @Override
    public String toString()
    {
        // Locale.ENGLISH keeps a dot as the decimal separator; the threshold prints with two
        // decimals.
        return String.format(Locale.ENGLISH, "'ForceCondition: Force %s >= %.2f'", _coordinateAxes, _threshold);
    }
}
