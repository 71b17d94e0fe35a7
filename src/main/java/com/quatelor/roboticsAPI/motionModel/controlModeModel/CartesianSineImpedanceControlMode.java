package com.quatelor.roboticsAPI.motionModel.controlModeModel;

import com.quatelor.roboticsAPI.geometricModel.CartDOF;
import com.quatelor.roboticsAPI.geometricModel.CartPlane;

import java.util.Arrays;

/**
 * Control mode defining a sine impedance pattern of the end-effector. <br>
 * {@link #_frequency Frequency},{@link #_phase Phase},{@link #_amplitude
 * Amplitude} and {@link #_bias Bias} of the end-effector movement can be
 * specified for every Cartesian degree of freedom (DOF). <br>
 * The end-effector will show the <i>damping</i> and <i>stiffness</i> configured
 * for every Cartesian degree of freedom (DOF). <br>
 * With the <b><i>Rise Time</i></b>,<b><i>Hold Time</i></b> and <b><i>Fall
 * Time</i></b> the pattern can be configured. <br>
 * A {@link #_forceLimit Force Limit} and a {@link #_positionLimit Position
 * Limit} can be set for every Cartesian degree of freedom.
 */
public class CartesianSineImpedanceControlMode extends CartesianImpedanceControlMode
{

    /**
     * Builder whose setters write straight into the enclosing mode's arrays, so it must be created
     * through parametrize on the mode it configures. Each setter applies the same value to every
     * DOF passed in, and returns this builder so calls can be chained.
     */
    public class CartSineImpBuilder extends CartImpBuilder
    {
        public CartSineImpBuilder(CartDOF... cartesianDegreeOfFreedom)
        {
            super(cartesianDegreeOfFreedom);
        }

        /**
         * Sets the oscillation amplitude.
         * The value has to be &gt;= 0.
         * {@link #getAmplitude() Getter}
         *
         * @param amplitude The amplitude of the sine curve.
         * @return The builder.
         */
        public CartSineImpBuilder setAmplitude(double amplitude)
        {
            // The check sits inside the loop, so an empty DOF list never rejects a negative value.
            // Otherwise the first DOF throws before anything is written.
            for (final CartDOF cartDOF: _dofCollection)
            {
                if (amplitude < 0)
                {
                    throw new IllegalArgumentException("One or more amplitude values are negative.");
                }
                _amplitude[cartDOF.toInt()] = amplitude;
            }
            return this;
        }

        /**
         * Sets the bias, a constant offset of the pattern, for the selected
         * degrees of freedom. <br>
         * {@link #getBias()}.
         *
         * @param bias the bias to be set for all selected degrees of freedom
         * @return The builder.
         */
        public CartSineImpBuilder setBias(double bias)
        {
            // No range check here. Any finite or infinite bias is stored, and a negative bias is a
            // valid offset in the opposite direction.
            for(final CartDOF cartDOF: _dofCollection)
            {
                _bias[cartDOF.toInt()] = bias;
            }
            return this;
        }

        /**
         * @deprecated use
         *             {@link #setBias(double)}
         */
        @Deprecated
        @Override
        public CartSineImpBuilder setAdditionalControlForce(double force)
        {
            // Routes the inherited additional-force setting into the bias array, so both names set
            // the same per-DOF value.
            return setBias(force);
        }

        /**
         * The Frequency of the sine pattern has to be specified in Hz and has
         * to lie within [0.0, 15.0]. <br>
         * <br>
         * The time for the acceleration and deceleration of the pattern can be
         * influenced by the <b><i>Rise Time</i></b> and <b><i>Fall Time</i></b>
         * which have to be >= 0. There is also a <b><i>Hold Time</i></b> which
         * can be used to keep the sine pattern steady for a specific time.
         *
         * @param frequency the frequency to be set for all degrees of freedom in Hz.
         * @return The builder.
         */
        public CartSineImpBuilder setFrequency(double frequency)
        {
            for(final CartDOF cartDOF: _dofCollection)
            {
                // Inclusive bounds, so 0 Hz and 15 Hz are accepted.
                if (!(frequency >= 0 && frequency <= 15))
                {
                    throw new IllegalArgumentException("One or more frequency values exceed the valid range ([0.0, 15.0]).");
                }
                _frequency[cartDOF.toInt()] = frequency;
            }
            return this;
        }

        /**
         * Sets the phase offset of the pattern.<br>
         * The value has to be &gt;= 0.
         *
         * @param phase the phase to be set for all degrees of freedom in degrees.
         * @return The builder.
         */
        public CartSineImpBuilder setPhaseDeg(double phase)
        {
            // Unlike setAmplitude and setFrequency, this check runs before the loop, so a negative
            // phase throws even when no DOF was selected.
            if (phase < 0)
            {
                throw new IllegalArgumentException("The phase value is negative.");
            }

            for (final CartDOF cartDOF: _dofCollection)
            {
                _phase[cartDOF.toInt()] = phase;
            }
            return this;
        }

        /**
         * The position limit will be the maximal positional difference from
         * the resting position. <br>
         * The limit has to be positive. <br>
         * Else an <code>IllegalArgumentException</code> is thrown. <br>
         *
         * @param positionLimit the position limit to be set.
         * @return The builder.
         */
        public CartSineImpBuilder setPositionLimit(double positionLimit)
        {
            // Zero is accepted despite the "positive" wording in the doc. The default for an
            // untouched DOF is positive infinity, meaning no limit.
            if (positionLimit < 0)
            {
                throw new IllegalArgumentException("The value of the position limit must be >= 0");
            }
            else
            {
                for (final CartDOF cartDOF: _dofCollection)
                {
                    _positionLimit[cartDOF.toInt()] = positionLimit;
                }
            }
            return this;
        }

        /**
         * The force limit is the maximal force transmitted to the environment.
         * The force limit cannot be less than zero. <br>
         * Else an <code>IllegalArgumentException</code> is thrown. <br>
         *
         * @param forceLimit the force limit to be set.
         * @return The builder.
         */
        public CartSineImpBuilder setForceLimit(double forceLimit)
        {
            // Zero is accepted. A DOF that is never set keeps the default of positive infinity.
            if (forceLimit < 0)
            {
                throw new IllegalArgumentException("The value of the force limit must be >= 0");
            }
            else
            {
                for (final CartDOF cartDOF: _dofCollection)
                {
                    _forceLimit[cartDOF.toInt()] = forceLimit;
                }
            }
            return this;
        }

        /**
         * Overridden only to narrow the return type, so sine-specific setters can follow in a
         * chain. The cast holds because the super call returns this builder.
         */
        @Override
		public CartSineImpBuilder setStiffness(double stiffness)
        {
            return (CartSineImpBuilder) super.setStiffness(stiffness);
        }

        @Override
		public CartSineImpBuilder setDamping(double damping)
        {
            return (CartSineImpBuilder) super.setDamping(damping);
        }

    }

    /**
     * Each array holds six entries indexed by CartDOF.toInt(). The copy constructor, equals,
     * setTotalTime and the deprecated six-argument setters all assume this fixed length.
     */
    private double[] _amplitude =
    { 0, 0, 0, 0, 0, 0 };
    private double[] _bias =
    { 0, 0, 0, 0, 0, 0 };
    private double[] _frequency =
    { 0, 0, 0, 0, 0, 0 };
    private double[] _phase =
    { 0, 0, 0, 0, 0, 0 };
    private double[] _forceLimit =
    { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY };
    private double[] _positionLimit =
    { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY };
    private double _fallTimeSecs = 0d;
    /**
     * The default hold time is infinite, so a mode that never has its times set holds the pattern
     * indefinitely with no rise or fall phase.
     */
    private double _holdTimeSecs = Double.POSITIVE_INFINITY;
    private double _riseTimeSecs = 0d;
    private boolean _stayActiveUntilPatternFinished;

    /**
     * Creates a new CartesianSineImpedanceControlMode.
     */
    public CartesianSineImpedanceControlMode()
    {
    }

    @Override
    public CartSineImpBuilder parametrize(final CartDOF... cartesianDegreeOfFreedom)
    {
        return new CartSineImpBuilder(cartesianDegreeOfFreedom);
    }

    /**
     * Creates a new CartesianSineImpedanceControlMode. All the values in other will be copied
     * to the new instance.
     *
     * @param other the CartesianSineImpedanceControlMode which will be used to initialize the new instance.
     */
    public CartesianSineImpedanceControlMode(final CartesianSineImpedanceControlMode other)
    {
        super(other);
        // The arrays are copied element by element rather than shared, so later changes to either
        // instance do not affect the other.
        System.arraycopy(other._amplitude, 0, _amplitude, 0, _amplitude.length);
        System.arraycopy(other._bias, 0, _bias, 0, _bias.length);
        System.arraycopy(other._frequency, 0, _frequency, 0, _frequency.length);
        System.arraycopy(other._phase, 0, _phase, 0, _phase.length);
        System.arraycopy(other._forceLimit, 0, _forceLimit, 0, _forceLimit.length);
        System.arraycopy(other._positionLimit, 0, _positionLimit, 0, _positionLimit.length);
        _fallTimeSecs = other._fallTimeSecs;
        _holdTimeSecs = other._holdTimeSecs;
        _riseTimeSecs = other._riseTimeSecs;
        _stayActiveUntilPatternFinished = other._stayActiveUntilPatternFinished;
    }

    /**
     * Set up a simple sine pattern with frequency and amplitude in one
     * DOF. The rest of the <code>Builders</code> parameters are
     * set to default values. The hold time is set to an infinite time.
     *
     * @param degreeOfFreedom the {@link CartDOF} to be moved.
     * @param frequency the frequency in [Hz].
     * @param amplitude the amplitude.
     * @param stiffness the stiffness.
     * @return The resulting CartesianSineImpedanceControlMode.
     */
    public static CartesianSineImpedanceControlMode createSinePattern(final CartDOF degreeOfFreedom,
            final double frequency, final double amplitude, final double stiffness)
    {
        if (degreeOfFreedom == null)
        {
            throw new IllegalArgumentException("CartDOF is null!");
        }

        final CartesianSineImpedanceControlMode mode = new CartesianSineImpedanceControlMode();
        mode.parametrize(degreeOfFreedom)
                .setFrequency(frequency)
                .setAmplitude(amplitude)
                .setStiffness(stiffness);

        // Must run after the frequency is set, because setTotalTime derives the rise and fall
        // times from the current frequencies. For example, 2 Hz gives a rise of 0.25 s and a fall
        // of 0.25 s.
        mode.setTotalTime(Double.POSITIVE_INFINITY); // Hold pattern forever

        return mode;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(_amplitude);
        result = prime * result + Arrays.hashCode(_bias);
        result = prime * result + Arrays.hashCode(_forceLimit);
        result = prime * result + Arrays.hashCode(_frequency);
        result = prime * result + Arrays.hashCode(_phase);
        result = prime * result + Arrays.hashCode(_positionLimit);
        // Times are scaled by 31 and rounded before hashing, so this stays consistent with equals,
        // which compares exact bits. An infinite hold time rounds to Long.MAX_VALUE before the int
        // cast.
        result = prime * result + (int) Math.round(prime * _fallTimeSecs);
        result = prime * result + (int) Math.round(prime * _holdTimeSecs);
        result = prime * result + (int) Math.round(prime * _riseTimeSecs);
        result = prime * result + (_stayActiveUntilPatternFinished ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
        {
            return false;
        }
        if (this == other)
        {
            return true;
        }
        // Uses instanceof, so a subclass instance can compare equal to this one as long as
        // super.equals also agrees.
        if (!(other instanceof CartesianSineImpedanceControlMode))
        {
            return false;
        }
        final CartesianSineImpedanceControlMode otherMode = (CartesianSineImpedanceControlMode) other;
        boolean isEqual = super.equals(other);
        isEqual &= Arrays.equals(_amplitude, otherMode._amplitude);
        isEqual &= Arrays.equals(_bias, otherMode._bias);
        isEqual &= Arrays.equals(_forceLimit, otherMode._forceLimit);
        isEqual &= Arrays.equals(_frequency, otherMode._frequency);
        isEqual &= Arrays.equals(_phase, otherMode._phase);
        isEqual &= Arrays.equals(_positionLimit, otherMode._positionLimit);
        // Comparing bit patterns makes two NaN values equal and keeps 0.0 distinct from -0.0,
        // which matches the hashing of the arrays.
        isEqual &= Double.doubleToLongBits(_fallTimeSecs) == Double.doubleToLongBits(otherMode._fallTimeSecs);
        isEqual &= Double.doubleToLongBits(_holdTimeSecs) == Double.doubleToLongBits(otherMode._holdTimeSecs);
        isEqual &= Double.doubleToLongBits(_riseTimeSecs) == Double.doubleToLongBits(otherMode._riseTimeSecs);
        isEqual &= _stayActiveUntilPatternFinished == otherMode._stayActiveUntilPatternFinished;
        return isEqual;
    }

    /**
     * Set up a simple <i>(Lissajous)</i> pattern with frequency and amplitude
     * in two translational DOF.
     *
     * @param coordinatePlane the {@link CartPlane Plane} to be moved within.
     * @param frequency the frequency in [Hz].
     * @param amplitude the amplitude.
     * @param stiffness the stiffness.
     * @return The resulting CartesianSineImpedanceControlMode.
     */
    public static CartesianSineImpedanceControlMode createLissajousPattern(
            final CartPlane coordinatePlane, final double frequency, final double amplitude, final double stiffness)
    {
        if (coordinatePlane == null)
        {
            throw new IllegalArgumentException("CartPlane is null!");
        }
        final CartesianSineImpedanceControlMode mode = new CartesianSineImpedanceControlMode();
        switch (coordinatePlane)
        {
            case XY:
                mode.parametrize(CartDOF.X)
                        .setFrequency(frequency)
                        .setAmplitude(amplitude)
                        .setStiffness(stiffness);
                // The second axis runs at 0.4 times the base frequency, giving a 2:5 frequency
                // ratio. If the base is above 15 Hz the first axis throws, and the 0.4 factor
                // never brings the second axis back into range.
                mode.parametrize(CartDOF.Y)
                        .setFrequency(frequency * 0.4)
                        .setAmplitude(amplitude)
                        .setStiffness(stiffness)
                        .setPhaseDeg(Math.toDegrees(Math.PI) / 2.0);
                break;
            case YZ:
                mode.parametrize(CartDOF.Y)
                        .setFrequency(frequency)
                        .setAmplitude(amplitude)
                        .setStiffness(stiffness);
                mode.parametrize(CartDOF.Z)
                        .setFrequency(frequency * 0.4)
                        .setAmplitude(amplitude)
                        .setStiffness(stiffness)
                        .setPhaseDeg(Math.toDegrees(Math.PI) / 2.0);
                break;
            case XZ:
                mode.parametrize(CartDOF.X)
                        .setFrequency(frequency)
                        .setAmplitude(amplitude)
                        .setStiffness(stiffness);
                mode.parametrize(CartDOF.Z)
                        .setFrequency(frequency * 0.4)
                        .setAmplitude(amplitude)
                        .setStiffness(stiffness)
                        .setPhaseDeg(Math.toDegrees(Math.PI) / 2.0);
                break;
            default:
                throw new IllegalArgumentException("Unknown CartPlane Enum " + coordinatePlane);
        }

        // Called after both axes are set, so the longer period of the slower axis governs. For
        // example, base 1 Hz puts the second axis at 0.4 Hz, giving a 2.5 s pattern time, split
        // 1.25 s rise and 1.25 s fall.
        mode.setTotalTime(Double.POSITIVE_INFINITY); // Hold pattern forever

        return mode;
    }

    /**
     * Set up a simple <i>(spiral)</i> pattern with frequency and amplitude
     * in two translational DOF. The pattern will rise within one half of
     * the total time and fall for the rest of the time.
     *
     * @param coordinatePlane the {@link CartPlane Plane} to be moved within.
     * @param frequency       the frequency in [Hz].
     * @param amplitude       the amplitude.
     * @param stiffness       the stiffness.
     * @param totalTimeSecs   the total time in [s] of the pattern.
     * @return The resulting CartesianSineImpedanceControlMode.
     */
    public static CartesianSineImpedanceControlMode createSpiralPattern(
            final CartPlane coordinatePlane, final double frequency, final double amplitude,
            final double stiffness, final double totalTimeSecs)
    {
        if (coordinatePlane == null)
        {
            throw new IllegalArgumentException("CartPlane is null!");
        }
        if (totalTimeSecs < 0)
        {
            throw new IllegalArgumentException("totalTimeSecs is negative!");
        }

        final CartesianSineImpedanceControlMode mode = new CartesianSineImpedanceControlMode();
        switch (coordinatePlane)
        {
            case XY:
                mode.parametrize(CartDOF.X)
                        .setFrequency(frequency)
                        .setAmplitude(amplitude)
                        .setStiffness(stiffness);
                // Same frequency on both axes, with the second axis given a phase of 90 degrees
                // (the degree value of PI, halved).
                mode.parametrize(CartDOF.Y)
                        .setFrequency(frequency)
                        .setAmplitude(amplitude)
                        .setStiffness(stiffness)
                        .setPhaseDeg(Math.toDegrees(Math.PI) / 2.0);
                break;
            case YZ:
                mode.parametrize(CartDOF.Y)
                        .setFrequency(frequency)
                        .setAmplitude(amplitude)
                        .setStiffness(stiffness);
                mode.parametrize(CartDOF.Z)
                        .setFrequency(frequency)
                        .setAmplitude(amplitude)
                        .setStiffness(stiffness)
                        .setPhaseDeg(Math.toDegrees(Math.PI) / 2.0);
                break;
            case XZ:
                mode.parametrize(CartDOF.X)
                        .setFrequency(frequency)
                        .setAmplitude(amplitude)
                        .setStiffness(stiffness);
                mode.parametrize(CartDOF.Z)
                        .setFrequency(frequency)
                        .setAmplitude(amplitude)
                        .setStiffness(stiffness)
                        .setPhaseDeg(Math.toDegrees(Math.PI) / 2.0);
                break;
            default:
                throw new IllegalArgumentException("Unknown CartPlane Enum " + coordinatePlane);
        }

        // These times are written directly instead of through setTotalTime, so they ignore the
        // frequencies. For example, totalTimeSecs of 10 gives a 5 s rise, 0 s hold and 5 s fall.
        // An infinite total gives infinite rise and fall.
        mode._riseTimeSecs = totalTimeSecs / 2.0; // Time within which the pattern is rising
        mode._holdTimeSecs = 0d; // The spiral pattern won't have a hold time.
        mode._fallTimeSecs = totalTimeSecs / 2.0; // Time within which the pattern is falling

        return mode;
    }

    /**
     * Set up a force pattern with the given (constant) force in one DOF.
     * The resulting pattern is infinite.
     *
     * @param degreeOfFreedom the {@link CartDOF} to be moved.
     * @param force           the constant force.
     * @param stiffness       the stiffness.
     * @return The resulting CartesianSineImpedanceControlMode.
     */
    public static CartesianSineImpedanceControlMode createDesiredForce(final CartDOF degreeOfFreedom,
            final double force, final double stiffness)
    {
        if (degreeOfFreedom == null)
        {
            throw new IllegalArgumentException("CartDOF is null!");
        }

        final CartesianSineImpedanceControlMode mode = new CartesianSineImpedanceControlMode();
        // Zero frequency and amplitude leave only the bias, so the DOF pushes with a constant
        // force. Because every frequency is zero, setTotalTime below yields zero rise and fall
        // times.
        mode.parametrize(degreeOfFreedom)
                .setFrequency(0.0)
                .setAmplitude(0.0)
                .setPhaseDeg(0.0)
                .setBias(force)
                .setStiffness(stiffness);

        mode.setTotalTime(Double.POSITIVE_INFINITY); // Hold pattern forever

        return mode;
    }

    /**
     * The rise time and fall time are calculated out of the pattern duration
     * following this rule of thumb: rise and fall time together are the maximum
     * wavelength of the current trajectory. If this value is longer than the
     * pattern duration (specified by <code>totalTimeSecs</code>) rise and fall
     * time together are defined as half of the pattern duration. <br>
     * The remaining time will be used as the <code>HoldTime</code> of the
     * pattern. If the time is infinite the pattern will be hold for an infinite
     * time.
     *
     * @param totalTimeSecs Full duration of the pattern in [s].
     * @return The resulting CartesianSineImpedanceControlMode.
     */
    public CartesianSineImpedanceControlMode setTotalTime(final double totalTimeSecs)
    {
        if (totalTimeSecs < 0)
        {
            throw new IllegalArgumentException("totalTimeSecs is negative!");
        }

        // Determine maximum wavelength of the trajectory
        double patternTime = 0;
        // Only frequencies above zero count. If every DOF is at 0 Hz, the pattern time stays 0 and
        // so do the rise and fall times.
        for (int i = 0; i < 6; i++)
        {
            if ((0 < _frequency[i]) && ((1.0 / _frequency[i]) > patternTime))
            {
                patternTime = 1.0 / _frequency[i];
            }
        }

        // Limit the wavelength to 0.5*totalTimeSecs if it exceeds totalTimeSecs
        if (patternTime > totalTimeSecs)
        {
            // Ensures rise plus fall never exceeds the total time. For example, 0.5 Hz gives a 2 s
            // period; with a total of 1 s the pattern time becomes 0.5 s, so rise and fall are
            // 0.25 s each and hold is 0.5 s.
            patternTime = 0.5 * totalTimeSecs;
        }

        _riseTimeSecs = 0.5 * patternTime;
        _fallTimeSecs = 0.5 * patternTime;

        // The infinite case is handled separately so the hold time is stated as infinite outright
        // rather than relying on infinity minus the pattern time.
        if (Double.compare(Double.POSITIVE_INFINITY, totalTimeSecs) != 0)
        {
            _holdTimeSecs = totalTimeSecs - patternTime;
        }
        else
        {
            _holdTimeSecs = Double.POSITIVE_INFINITY;
        }

        return this;
    }

    /**
     * Sets the hold time in seconds of the sine pattern. <br>
     * The value has to be &gt;= 0.
     *
     * @param holdTimeSecs the hold time in seconds to be set.
     * @return The resulting CartesianSineImpedanceControlMode.
     */
    public CartesianSineImpedanceControlMode setHoldTime(final double holdTimeSecs)
    {
        if (holdTimeSecs < 0)
        {
            throw new IllegalArgumentException("holdTimeSecs is negative!");
        }
        _holdTimeSecs = holdTimeSecs;
        return this;
    }

    /**
     * Sets the fall time in seconds of the sine pattern. <br>
     * The value has to be &gt;= 0.
     *
     * @param fallTimeSecs the fall time in seconds to be set.
     * @return The resulting CartesianSineImpedanceControlMode.
     */
    public CartesianSineImpedanceControlMode setFallTime(final double fallTimeSecs)
    {
        if (fallTimeSecs < 0)
        {
            throw new IllegalArgumentException("fallTimeSecs is negative!");
        }
        _fallTimeSecs = fallTimeSecs;
        return this;
    }

    /**
     * Sets the rise time in seconds of the sine pattern. <br>
     * The value has to be &gt;= 0.
     *
     * @param riseTimeSecs the rise time in seconds to be set.
     * @return The resulting CartesianSineImpedanceControlMode.
     */
    public CartesianSineImpedanceControlMode setRiseTime(final double riseTimeSecs)
    {
        if (riseTimeSecs < 0)
        {
            throw new IllegalArgumentException("riseTimeSecs is negative!");
        }
        _riseTimeSecs = riseTimeSecs;
        return this;
    }

    /**
     * Getter function for the defined values of the {@link #_forceLimit Force Limit}
     *
     * @return the force limit of all degrees of freedom.
     */
    public double[] getForceLimit()
    {
        // All getters return copies, so callers cannot change the mode's arrays through them.
        return _forceLimit.clone();
    }

    /**
     * Returns the value of <code>_stayActiveUntilPatternFinished</code>
     *
     * @return The value of the variable
     */
    public boolean getStaysActiveUntilPatternFinished()
    {
        return _stayActiveUntilPatternFinished;
    }

    /**
     * Getter function for the defined values of the {@link #_positionLimit Position Limit}.
     *
     * @return the position limit of all degrees of freedom.
     */
    public double[] getPositionLimit()
    {
        return _positionLimit.clone();
    }

    /**
     * Getter function for the defined Amplitudes of the sine pattern. <code><b>[default = 0]</b></code>.
     *
     * @return the amplitude of all degrees of freedom.
     */
    public double[] getAmplitude()
    {
        return _amplitude.clone();
    }

    /**
     * Getter function for the defined values of the {@link #_bias bias}.<br>
     * <code><b>[default = 0]</b></code>.
     *
     * @return the bias of all degrees of freedom.
     */
    public double[] getBias()
    {
        return _bias.clone();
    }

    /**
     * Getter function for the frequency. <code><b>[default = 0]</b></code>.
     *
     * @return the defined values of the {@link #_frequency Frequencies} of the
     * sine pattern of all degrees of freedom.
     */
    public double[] getFrequency()
    {
        return _frequency.clone();
    }

    /**
     * Getter function for the {@link #_phase Phases}
     *
     * @return the offset value of the sine pattern.
     */
    public double[] getPhase()
    {
        return _phase.clone();
    }

    /**
     * Returns the fall time of the sine pattern.
     *
     * @return the fall time of the sine pattern in seconds.
     */
    public double getFallTime()
    {
        return _fallTimeSecs;
    }

    /**
     * Returns the hold time of the sine pattern.
     *
     * @return the hold time of the sine pattern.
     */
    public double getHoldTime()
    {
        return _holdTimeSecs;
    }

    /**
     * Returns the rise time of the sine pattern.
     *
     * @return the rise time of the sine pattern.
     */
    public double getRiseTime()
    {
        return _riseTimeSecs;
    }

    /**
     * Sets whether the control mode stays active until the sine pattern has been finished.
     *
     * @param stayActiveUntilPatternFinished If true, the control mode stays active until the sine pattern has been finished.
     * @return The resulting CartesianSineImpedanceControlMode.
     */
    public CartesianSineImpedanceControlMode setStayActiveUntilPatternFinished(
            final boolean stayActiveUntilPatternFinished)
    {
        _stayActiveUntilPatternFinished = stayActiveUntilPatternFinished;
        return this;
    }

    @Override
	public String toString()
    {
        return "CartesianSineImpedanceControlMode";
    }

    // <editor-fold desc="Deprecated, do not use anymore!">

    /**
     * @param x value for the x-axis [DEG]
     * @param y value for the y-axis [DEG]
     * @param z value for the z-axis [DEG]
     * @param a value for rotation about the x-axis [DEG]
     * @param b value for rotation about the y-axis [DEG]
     * @param c value for rotation about the z-axis [DEG]
     * @return the resulting CartesianSineImpedanceControlMode.
     * @deprecated Use {@link CartSineImpBuilder#setPhaseDeg(double)}.
     */
    @Deprecated
    public CartesianSineImpedanceControlMode phase(final double x, final double y, final double z, final double a,
            final double b, final double c)
    {
        // The deprecated per-axis setters perform no range checks, unlike the builder. Index 0 to
        // 5 corresponds to x, y, z, a, b, c.
        _phase[0] = x;
        _phase[1] = y;
        _phase[2] = z;
        _phase[3] = a;
        _phase[4] = b;
        _phase[5] = c;
        return this;
    }

    /**
     * @param x value for the x-axis [Hz]
     * @param y value for the y-axis [Hz]
     * @param z value for the z-axis [Hz]
     * @param a value for rotation about the x-axis [Hz]
     * @param b value for rotation about the y-axis [Hz]
     * @param c value for rotation about the z-axis [Hz]
     * @return the resulting CartesianSineImpedanceControlMode.
     * @deprecated Use {@link CartSineImpBuilder#setFrequency(double)}.
     */
    @Deprecated
    public CartesianSineImpedanceControlMode frequency(final double x, final double y, final double z, final double a,
            final double b, final double c)
    {
        _frequency[0] = x;
        _frequency[1] = y;
        _frequency[2] = z;
        _frequency[3] = a;
        _frequency[4] = b;
        _frequency[5] = c;
        return this;
    }

    /**
     * @param x value for the x-axis
     * @param y value for the y-axis
     * @param z value for the z-axis
     * @param a value for rotation about the x-axis
     * @param b value for rotation about the y-axis
     * @param c value for rotation about the z-axis
     * @return the resulting CartesianSineImpedanceControlMode.
     * @deprecated Use {@link CartSineImpBuilder#setBias(double)}.
     */
    @Deprecated
    public CartesianSineImpedanceControlMode bias(final double x, final double y, final double z, final double a,
            final double b, final double c)
    {
        _bias[0] = x;
        _bias[1] = y;
        _bias[2] = z;
        _bias[3] = a;
        _bias[4] = b;
        _bias[5] = c;
        return this;
    }

    /**
     * @param x value for the x-axis
     * @param y value for the y-axis
     * @param z value for the z-axis
     * @param a value for rotation about the x-axis
     * @param b value for rotation about the y-axis
     * @param c value for rotation about the z-axis
     * @return the resulting CartesianSineImpedanceControlMode.
     * @deprecated Use {@link CartSineImpBuilder#setBias(double)}.
     */
    @Override
    @Deprecated
    public CartesianImpedanceControlMode setAdditionalControlForce(final double x, final double y, final double z, final double a,
            final double b, final double c)
    {
        // Returns this instance under the base type, so the result can be cast back to the sine
        // mode.
        bias(x, y, z, a, b, c);
        return this;
    }

    /**
     * @param x value for the x-axis
     * @param y value for the y-axis
     * @param z value for the z-axis
     * @param a value for rotation about the x-axis
     * @param b value for rotation about the y-axis
     * @param c value for rotation about the z-axis
     * @return the resulting CartesianSineImpedanceControlMode.
     * @deprecated Use {@link CartSineImpBuilder#setAmplitude(double)}.
     */
    @Deprecated
    public CartesianSineImpedanceControlMode amplitude(final double x, final double y, final double z, final double a,
            final double b, final double c)
    {
        _amplitude[0] = x;
        _amplitude[1] = y;
        _amplitude[2] = z;
        _amplitude[3] = a;
        _amplitude[4] = b;
        _amplitude[5] = c;
        return this;
    }

    /**
     * @param x value for the x-axis
     * @param y value for the y-axis
     * @param z value for the z-axis
     * @param a value for rotation about the x-axis
     * @param b value for rotation about the y-axis
     * @param c value for rotation about the z-axis
     * @return the resulting CartesianSineImpedanceControlMode.
     * @deprecated Use {@link CartSineImpBuilder#setPositionLimit(double)}.
     */
    @Deprecated
    public CartesianSineImpedanceControlMode positionLimit(final double x, final double y, final double z,
            final double a, final double b, final double c)
    {
        _positionLimit[0] = x;
        _positionLimit[1] = y;
        _positionLimit[2] = z;
        _positionLimit[3] = a;
        _positionLimit[4] = b;
        _positionLimit[5] = c;
        return this;
    }

    /**
     * @param x value for the x-axis
     * @param y value for the y-axis
     * @param z value for the z-axis
     * @param a value for rotation about the x-axis
     * @param b value for rotation about the y-axis
     * @param c value for rotation about the z-axis
     * @return the resulting CartesianSineImpedanceControlMode.
     * @deprecated Use {@link CartSineImpBuilder#setForceLimit(double)}.
     */
    @Deprecated
    public CartesianSineImpedanceControlMode forceLimit(final double x, final double y, final double z, final double a,
            final double b, final double c)
    {
        _forceLimit[0] = x;
        _forceLimit[1] = y;
        _forceLimit[2] = z;
        _forceLimit[3] = a;
        _forceLimit[4] = b;
        _forceLimit[5] = c;
        return this;
    }

    // </editor-fold>

}
