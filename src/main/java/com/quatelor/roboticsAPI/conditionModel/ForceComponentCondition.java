package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.functional.SpatialObjectPredicates;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.IRobotFlange;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.geometricModel.math.CoordinateAxis;
import com.quatelor.roboticsAPI.deviceModel.DeviceUtilities;

import java.util.Locale;

/**
 * A condition that evaluates the force component part vector applied at a
 * spatial object. This condition allows specifying two thresholds that define a
 * range on each force component axis. If the force component is out of this
 * range, the condition becomes true.
 */
public class ForceComponentCondition extends RobotCondition
{
    private final Frame              _measureFrame;
    private final Frame              _orientationFrame;
    private final CoordinateAxis     _coordinateAxis;
    private final double             _min;
    private final double             _max;
    private final double             _tolerance;

    // CHECKSTYLE:OFF ParameterNumber
	/**
	 * Creates a new ForceComponentCondition.
	 * 
	 * @param measureFrame
	 *            the base frame for measurement.
	 * @param orientationFrame
	 *            the frame that specifies the orientation to measure the force.
	 *            If <code>null</code>, the orientation of the
	 *            <code>measureFrame</code> is considered for measuring.
	 * @param coordinateAxis
	 *            the vector component to measure
	 * @param min
	 *            the minimum value of the component axis
	 * @param max
	 *            the maximum value of the component axis
	 * @param tolerance
     *			  the time, in ms, to wait before the conditions fires after the trigger event.
	 */
    // CHECKSTYLE:ON
    public ForceComponentCondition(Frame measureFrame, Frame orientationFrame, CoordinateAxis coordinateAxis,
            double min, double max, double tolerance)
    {
        // Validation runs before any field is assigned, so an invalid argument leaves no partly
        // built object behind.
        super();

        if (coordinateAxis == null)
        {
            throw new IllegalArgumentException("Coordinate axis parameter must not be null.");
        }
        else if (min >= max)
        {
            throw new IllegalArgumentException("The minimum must not be greater or equal to the maximum.");
        }
        else if (tolerance < 0.0)
        {
			throw new IllegalArgumentException("Tolerance must not be negative.");
		}

        Frame tempFrame = measureFrame;

        // A null measure frame is accepted; the scene graph object is then left unset.
        if (tempFrame != null)
        {
            // The robot that owns a flange reachable from the measure frame becomes the device
            // this condition belongs to.
            final SpatialObject object = DeviceUtilities.trySearchDevice(
            		SpatialObjectPredicates.capabilities(IRobotFlange.class),
                    tempFrame);

            setSceneGraphObject(object);
        }

        this._measureFrame = measureFrame;
        this._orientationFrame = orientationFrame;
        this._coordinateAxis = coordinateAxis;
        this._min = min;
        this._max = max;
        this._tolerance = tolerance;
    }

    /**
	 * Creates a new ForceComponentCondition.
	 * 
	 * @param measureFrame
	 *            the base frame for measurement.
	 * @param coordinateAxis
	 *            the vector component to measure
	 * @param min
	 *            the minimum value of the component axis
	 * @param max
	 *            the maximum value of the component axis
	 */
    public ForceComponentCondition(Frame measureFrame, CoordinateAxis coordinateAxis, double min, double max)
    {
        // Without an explicit tolerance the condition waits 10 ms after the trigger event.
        this(measureFrame, null, coordinateAxis, min, max, 10.0);
    }

    /**
	 * Creates a new ForceComponentCondition.
	 * 
	 * @param measureFrame
	 *            the base frame for measurement.
	 * @param coordinateAxis
	 *            the vector component to measure
	 * @param min
	 *            the minimum value of the component axis
	 * @param max
	 *            the maximum value of the component axis
	 * @param tolerance
     *			  the time, in ms, to wait before the conditions fires after the trigger event.
	 */
    public ForceComponentCondition(Frame measureFrame, CoordinateAxis coordinateAxis, double min, double max,
            double tolerance)
    {
        this(measureFrame, null, coordinateAxis, min, max, tolerance);
    }

    /**
	 * Creates a new ForceComponentCondition.
	 * 
	 * @param measureFrame
	 *            the base frame for measurement.
	 * @param orientationFrame
	 *            the frame that specifies the orientation to measure the force.
	 *            If <code>null</code>, the orientation of the
	 *            <code>measureFrame</code> is considered for measuring.
	 * @param coordinateAxis
	 *            the vector component to measure
	 * @param min
	 *            the minimum value of the component axis
	 * @param max
	 *            the maximum value of the component axis
	 */
    public ForceComponentCondition(Frame measureFrame, Frame orientationFrame, CoordinateAxis coordinateAxis,
            double min, double max)
    {
        this(measureFrame, orientationFrame, coordinateAxis, min, max, 10.0);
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
	 * @return the vector component axis.
	 */
    public CoordinateAxis getCoordinateAxis()
    {
        return _coordinateAxis;
    }

    /**
	 * @return the minimum force component axis.
	 */
    public double getMin()
    {
        return _min;
    }

    /**
	 * @return the maximum force component axis.
	 */
    public double getMax()
    {
        return _max;
    }

    @Override
    public String toString()
    {
        // Locale.ENGLISH keeps a dot as the decimal separator, so the text is the same on every
        // system; both bounds print with two decimals.
        return String.format(Locale.ENGLISH, "'ForceComponentCondition: %.2f <= Force on %s >= %.2f'", _min,
                _coordinateAxis, _max);
    }
}
