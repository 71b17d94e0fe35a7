package com.quatelor.roboticsAPI.motionModel.stopConditions;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

import java.util.Locale;

/**
 * <p>
 * The {@link ForceStopCondition} stores defined force ranges for each cartesian axes.
 * The expected ranges are defined using {@link #validForceX(double, double)}, {@link #validForceY(double, double)}
 * etc, where the respective limit values are defined.
 * </p>
 */
public class ForceStopCondition extends MotionStopCondition
{

    /**
     * Minimum absolute force component that {@link #validForce(Vector)} takes into account; smaller components are
     * ignored.
     */
    private static final double MINIMUM_FORCE_THRESHOLD = 1;

    /**
     * Slots 0-2 hold force X, Y, Z and slots 3-5 hold torque X, Y, Z; a null slot means no range
     * was set for that axis, and getForceString follows the same order.
     */
    private DoubleRange[] _validRanges;


    private ObjectFrame  _measureFrame;

    // data belonging to the result frame that are stored
    // here to be able to compute the result only
    // when it is requested by the user
    private ITransformation _retVal;
    /**
     * These three transformations stay null until setReturnValues is called.
     */
    private ITransformation _worldBase;
    private ITransformation _flangeMeasureFrame;

    /**
     * Creates a new instance of a {@link ForceStopCondition}
     */
    public ForceStopCondition()
    {
        super();
        // Six slots, one per Cartesian degree of freedom; all start as null.
        _validRanges = new DoubleRange[6];
    }

    @Override
    public ForceStopCondition markAsErrorStopCondition()
    {
        // The cast keeps the subclass type for method chaining; it relies on the superclass
        // returning this instance.
        return (ForceStopCondition) super.markAsErrorStopCondition();
    }

    @Override
    public ForceStopCondition markAsErrorStopCondition(final String errorMessage)
    {
        return (ForceStopCondition) super.markAsErrorStopCondition(errorMessage);
    }

    /**
     * <p>
     * Sets the range of force in Cartesian coordinates that is considered to be OK. For each component of the given
     * vector the range [-abs(x);abs(x)] is set.
     * </p>
     * Note: The ranges are set via {@link #validForceX(double, double)}, {@link #validForceY(double, double)}
     * and {@link #validForceZ(double, double)}, using the absolute values of the force vector as limit values.
     * Components whose absolute value is less than 1.0 are ignored.
     * 
     * @param absOffset
     *            The (absolute) offset from zero for each force component
     * @return The same instance of this stop condition for concatenation purpose
     */
    public ForceStopCondition validForce(final Vector absOffset)
    {
        // Taking absolute values makes the sign of each component irrelevant: a component of -5
        // yields the range [-5; 5].
        final double offsetX = Math.abs(absOffset.getX());
        final double offsetY = Math.abs(absOffset.getY());
        final double offsetZ = Math.abs(absOffset.getZ());

        // A component below the threshold leaves any range already set for that axis untouched
        // instead of clearing it; for example (0.5, 3, -2) sets only Y to [-3; 3] and Z to [-2;
        // 2].
        if (offsetX >= MINIMUM_FORCE_THRESHOLD)
        {
            validForceX(-offsetX, offsetX);
        }
        if (offsetY >= MINIMUM_FORCE_THRESHOLD)
        {
            validForceY(-offsetY, offsetY);
        }
        if (offsetZ >= MINIMUM_FORCE_THRESHOLD)
        {
            validForceZ(-offsetZ, offsetZ);
        }
        return this;

    }

    /**
     * @param min
     *            The minimum allowed force.
     * @param max
     *            The maximum allowed force.
     * @return this instance for concatenation purpose
     * @see #validForce(Vector)
     */
    public ForceStopCondition validForceX(final double min, final double max)
    {
        // A new range replaces any earlier one on this axis; min > max throws
        // IllegalArgumentException from DoubleRange.
        _validRanges[0] = new DoubleRange(min, max);
        return this;
    }

    /**
     * @param min
     *            The minimum allowed force.
     * @param max
     *            The maximum allowed force.
     * @return this instance for concatenation purpose
     * @see #validForce(Vector)
     */
    public ForceStopCondition validForceY(final double min, final double max)
    {
        _validRanges[1] = new DoubleRange(min, max);
        return this;
    }

    /**
     * @param min
     *            The minimum allowed force.
     * @param max
     *            The maximum allowed force.
     * @return this instance for concatenation purpose
     * @see #validForce(Vector)
     */
    public ForceStopCondition validForceZ(final double min, final double max)
    {
        _validRanges[2] = new DoubleRange(min, max);
        return this;
    }

    /**
     * <p>
     * Sets the range of torque in Cartesian coordinates that is considered to be OK.
     * </p>
     * 
     * @param min
     *            The minimum allowed torque.
     * @param max
     *            The maximum allowed torque.
     * @return this instance for concatenation purpose
     * @see #validForce(Vector)
     */
    public ForceStopCondition validTorqueX(final double min, final double max)
    {
        _validRanges[3] = new DoubleRange(min, max);
        return this;
    }

    /**
     * @param min
     *            The minimum allowed torque.
     * @param max
     *            The maximum allowed torque.
     * @return this instance for concatenation purpose
     * @see #validForce(Vector)
     */
    public ForceStopCondition validTorqueY(final double min, final double max)
    {
        _validRanges[4] = new DoubleRange(min, max);
        return this;
    }

    /**
     * @param min
     *            The minimum allowed torque.
     * @param max
     *            The maximum allowed torque.
     * @return this instance for concatenation purpose
     * @see #validForce(Vector)
     */
    public ForceStopCondition validTorqueZ(final double min, final double max)
    {
        _validRanges[5] = new DoubleRange(min, max);
        return this;
    }

    /**
     * Sets the ObjectFrame which defines the measure frame in which forces are measured
     * 
     * @param frame
     *            The Measure frame.
     * @return this instance for concatenation purpose
     */
    public ForceStopCondition setMeasureFrame(final ObjectFrame frame)
    {
        this._measureFrame = frame;
        return this;
    }

    /**
     * Returns the measure frame in which forces are measured.
     * 
     * @return The measure ObjectFrame
     */
    public ObjectFrame getMeasureFrame()
    {
        return _measureFrame;
    }

    /**
     * Method allows to check the actual setting of the conditions for all 6 degrees of freedom.
     * 
     * @return array of DoubleRange valid ranges.
     */
    public DoubleRange[] getRanges()
    {
        // The array is created in the constructor, so this null branch is not reached from the
        // code shown.
        if (_validRanges == null)
        {
            return null;
        }
        // The clone is shallow: callers get their own array, but the DoubleRange elements are
        // shared and mutating them changes this condition.
        return _validRanges.clone();
    }

    public final double getFeasibleMax()
    {
        return 1E06;
    }

    public final double getFeasibleMin()
    {
        return -1E06;
    }

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder("ForceStopCondition (Valid Ranges [");
        for (int i = 0; i < _validRanges.length; i++)
        {
            if (_validRanges[i] != null)
            {
                // Locale.ENGLISH fixes the decimal point whatever the default locale; unset axes
                // are skipped.
                builder.append(String.format(Locale.ENGLISH, "%.4f < %s < %.4f; ", _validRanges[i].getMin(), getForceString(i), _validRanges[i].getMax()));
            }
        }
        builder.append("])");
        return builder.toString();
    }

    private String getForceString(final int index)
    {
        switch (index)
        {
            case 0:
                return "force(X)";
            case 1:
                return "force(Y)";
            case 2:
                return "force(Z)";
            case 3:
                return "torque(X)";
            case 4:
                return "torque(Y)";
            case 5:
                return "torque(Z)";
            default:
                throw new IllegalArgumentException("illegal index " + index);
        }
    }

    /**
     * Computes the position of the measure frame at the time the stop condition fired from the stored return values.
     * 
     * @return frame in the world coordinate system
     */
    public Frame getPositionOfMeasureFrameWhenFired()
    {
        // The order of composition is world-to-base, then the stored return value, then
        // flange-to-measure frame. Calling this before setReturnValues throws
        // NullPointerException, because the fields are still null.
        return new Frame(World.Current.getRootFrame(), _worldBase.compose(_retVal).compose(_flangeMeasureFrame));
    }

    /**
     * Stores defensive copies of the return values locally.
     * 
     * @param flangeMeasureFrame
     *            transformation from flange to measure frame
     * @param retVal
     *            return value
     * @param worldBase
     *            world and base of the robot
     */
    public void setReturnValues(final ITransformation worldBase, final ITransformation retVal, final ITransformation flangeMeasureFrame)
    {
        // Each value is copied so that later changes made by the caller do not alter the stored
        // result.
        this._worldBase = MathUtils.defensiveCopy(worldBase);
        this._retVal = MathUtils.defensiveCopy(retVal);
        this._flangeMeasureFrame = MathUtils.defensiveCopy(flangeMeasureFrame);
    }


}
