package com.quatelor.roboticsAPI.motionModel.velocityControlled;

import com.quatelor.roboticsAPI.motionModel.CommandDataSource;

import java.util.Arrays;
import java.util.Locale;

/**
 * <p>
 * Cartesian velocity controlled motions are controlled by changing the commanded Cartesian velocity at any time
 * </p>
 * A {@link CartesianVelocityDataSource} holds the commanded Cartesian velocities (x, y, z, a, b, c, ellbow).
 * 
 */
public class CartesianVelocityDataSource extends CommandDataSource {
    private final double[] _commandedVelocities;
    private final Object _lock = new Object();

    /**
     * <p>
     * Creates a new instance of an {@link CartesianVelocityDataSource}
     * </p>
     */
    CartesianVelocityDataSource() {
        super();
        // Seven slots in the order x, y, z, a, b, c, ellbow, matching the index used by each
        // setter.
        _commandedVelocities = new double[7];
    }

    /**
     * Sets commanded velocity in x direction
     * 
     * @param value
     */
    public void setX(final double value) {
        set(0, value);
    }

    private void set(final int index, final double value) {
        // Each write and each bulk copy holds _lock, so a reader never sees a half-written array.
        // Unlike JointVelocityDataSource, no observers are notified here.
        synchronized (_lock) {
            _commandedVelocities[index] = value;
        }
    }

    /**
     * Sets commanded velocity in y direction
     * 
     * @param value
     */
    public void setY(final double value) {
        set(1, value);
    }

    /**
     * Sets commanded velocity in z direction
     * 
     * @param value
     */
    public void setZ(final double value) {
        set(2, value);
    }

    /**
     * Sets commanded velocity around a axis
     * 
     * @param value
     */
    public void setA(final double value) {
        set(3, value);
    }

    /**
     * Sets commanded velocity around b axis
     * 
     * @param value
     */
    public void setB(final double value) {
        set(4, value);
    }

    /**
     * Sets commanded velocity around c axis
     * 
     * @param value
     */
    public void setC(final double value) {
        set(5, value);
    }

    /**
     * Sets commanded joint velocity in ellbow joint
     * 
     * @param value
     */
    public void setEllbow(final double value) {
        set(6, value);
    }

    /**
     * Gets the current commanded Cartesian velocities (last commanded) stored in {@link CartesianVelocityDataSource}.
     * <br>
     * The commanded velocities are stored as: x, y, z, a, b, c, ellbow.
     * 
     * @param cartesianVelocity
     *            commanded velocities
     * @see #setCommandedVelocities(double...)
     */
    public void getCommandedVelocities(final double[] cartesianVelocity) {
        if (cartesianVelocity == null) {
            throw new IllegalArgumentException("velocities is null");
        }

        // The length must match exactly (7); a shorter or longer array is rejected rather than
        // partially filled.
        if (cartesianVelocity.length != _commandedVelocities.length) {
            throw new IllegalArgumentException("velocities have invalid length. Expected "
                    + _commandedVelocities.length);
        }

        synchronized (_lock) {
            System.arraycopy(_commandedVelocities, 0, cartesianVelocity, 0, _commandedVelocities.length);
        }
    }

    /**
     * Commands new Cartesian velocities. <br>
     * The commanded Velocities are stored as:<br>
     * x, y, z - translation velocities<br>
     * a, b, c - rotation velocities<br>
     * ellbow - rotation joint velocity<br>
     * 
     * 
     * @param cartesianVelocity
     *            commanded velocities
     * @see #getCommandedVelocities(double[])
     */
    public void setCommandedVelocities(final double... cartesianVelocity) {
        if (cartesianVelocity == null) {
            throw new IllegalArgumentException("velocities is null");
        }

        if (cartesianVelocity.length != _commandedVelocities.length) {
            throw new IllegalArgumentException("velocities have invalid length. Expected "
                    + _commandedVelocities.length);
        }

        synchronized (_lock) {
            // The copy is made under the lock, so later changes to the caller's array do not
            // affect the stored values.
            System.arraycopy(cartesianVelocity, 0, _commandedVelocities, 0, cartesianVelocity.length);
        }

    }

    @Override
    public String toString() {
        final String baseString = super.toString();
        final StringBuilder sb = new StringBuilder(baseString);

        sb.append("\r\nCommanded velocities: [");

        boolean first = true;
        // This loop reads the array without taking the lock, so the text may mix values from
        // before and after a concurrent set.
        for (final double velocity : _commandedVelocities) {
            sb.append(String.format(Locale.ENGLISH, "%s%.2f", first ? "" : ", ", velocity));
            first = false;
        }
        sb.append("]");

        return sb.toString();
    }

    @Override
    public void reset() {
        // The superclass is reset first, then the velocities are cleared to zero; no notification
        // is sent.
        super.reset();
        synchronized (_lock) {
            Arrays.fill(_commandedVelocities, 0.0);
        }
    }

}
