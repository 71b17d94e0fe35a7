package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

/**
 * Represents a force/torque sensor data object as it is received as result of
 * {@link Sensor#read()} invocation.
 * The measurement values are given in <b>N</b> for forces and <b>Nm</b> for
 * torques.
 * <br>
 * The validity status can be checked by invoking {@link #isForceValid(double)}
 * and {@link #isTorqueValid(double)}.
 * 
 * @see Sensor#read()
 */
public final class ForceSensorData extends AbstractSensorData<ForceSensorData>
{

    /**
     * The force value. (Unit is <b>N</b>).
     */
    private final Vector _force;

    /**
     * The torque value. (Unit is <b>Nm</b>).
     */
    private final Vector _torque;

    /**
     * The inaccuracy value of the force. (Unit is <b>N</b>).
     */
    private final Vector _forceInaccuracy;

    /**
     * The inaccuracy value of the torque. (Unit is <b>Nm</b>).
     */
    private final Vector _torqueInaccuracy;

    /**
     * Creates a new instance of this class.
     * 
     * @param force
     *            the force value <b>[N]</b>
     * @param torque
     *            the torque value <b>[Nm]</b>
     * @param forceInaccuracy
     *            the inaccuracy value of the force
     * @param torqueInaccuracy
     *            the inaccuracy value of the torque
     */
    public ForceSensorData(final Vector force, final Vector torque, final Vector forceInaccuracy,
            final Vector torqueInaccuracy)
    {
        // All four vectors must be non-null; the validity checks and toString rely on this without
        // further null checks.
        validate(torque, force, forceInaccuracy, torqueInaccuracy);

        // The vectors are stored as given, not copied.
        this._force = force;
        this._torque = torque;
        this._forceInaccuracy = forceInaccuracy;
        this._torqueInaccuracy = torqueInaccuracy;
    }

    /**
     * The parameter order here is torque first, then force, unlike the constructor; arguments are
     * passed by name so this matches.
     */
    private void validate(final Vector torque, final Vector force, final Vector forceInaccuracy,
            final Vector torqueInaccuracy)
    {
        if (torque == null)
        {
            throw new IllegalArgumentException("torque is null");
        }
        if (force == null)
        {
            throw new IllegalArgumentException("force is null");
        }
        if (forceInaccuracy == null)
        {
            throw new IllegalArgumentException("forceInaccuracy is null");
        }
        if (torqueInaccuracy == null)
        {
            throw new IllegalArgumentException("torqueInaccuracy is null");
        }
    }

    /**
     * Is the current force value within a given tolerance value ?<br>
     * Checks the validity of the measurement values by evaluating the inaccuracy values.
     * 
     * @param tolerance
     *            the tolerance value, must not be negative.
     * @return true, if the force value is within tolerance.
     * @throws IllegalArgumentException
     *             if tolerance &lt; 0.
     */
    public boolean isForceValid(final double tolerance)
    {
        // A negative tolerance is rejected because no absolute value could ever be within it.
        if (tolerance < 0.0)
        {
            throw new IllegalArgumentException("Tolerance must not be negative.");
        }

        // Each component is compared by absolute value. All must be within tolerance, e.g.
        // inaccuracy (0.5, -1.2, 0.1) with tolerance 1.0 fails because of |-1.2|. A component
        // equal to the tolerance still counts as valid.
        if (Math.abs(this._forceInaccuracy.getX()) > tolerance)
        {
            return false;
        }
        if (Math.abs(this._forceInaccuracy.getY()) > tolerance)
        {
            return false;
        }
        if (Math.abs(this._forceInaccuracy.getZ()) > tolerance)
        {
            return false;
        }

        return true;
    }

    /**
     * Is the current torque value within a given tolerance value ?<br>
     * Checks the validity of the measurement values by evaluating the inaccuracy values.
     * 
     * @param tolerance
     *            the tolerance value, must not be negative.
     * @return true, if the torque value is within tolerance.
     * @throws IllegalArgumentException
     *             if tolerance &lt; 0.
     */
    public boolean isTorqueValid(final double tolerance)
    {
        // A negative tolerance is rejected because no absolute value could ever be within it.
        if (tolerance < 0.0)
        {
            throw new IllegalArgumentException("Tolerance must not be negative.");
        }

        // Same rule as for force: every component's absolute inaccuracy must be at most the
        // tolerance; equality passes.
        if (Math.abs(this._torqueInaccuracy.getX()) > tolerance)
        {
            return false;
        }
        if (Math.abs(this._torqueInaccuracy.getY()) > tolerance)
        {
            return false;
        }
        if (Math.abs(this._torqueInaccuracy.getZ()) > tolerance)
        {
            return false;
        }

        return true;
    }

    /**
     * Gets the current force value in <b>[N]</b>.
     * 
     * @return the force value in <b>[N]</b>.
     */
    public Vector getForce()
    {
        return this._force;
    }

    /**
     * Gets the current torque value in <b>[Nm]</b>.
     * 
     * @return the torque value in <b>[Nm]</b>.
     */
    public Vector getTorque()
    {
        return this._torque;
    }

    /**
     * Gets the inaccuracy for each component of the measured force value.<br>
     * Unit is <b>[N]</b>.
     * 
     * @return the inaccuracy for each component in <b>[N]</b> as a {@link Vector}.
     */
    public Vector getForceInaccuracy()
    {
        return this._forceInaccuracy;
    }

    /**
     * Gets the inaccuracy for each component of the measured torque value.<br>
     * Unit is <b>[Nm]</b>
     * 
     * @return the inaccuracy for each component in <b>[Nm]</b> as a {@link Vector}.
     */
    public Vector getTorqueInaccuracy()
    {
        return this._torqueInaccuracy;
    }

    /**
     * Only the force and torque values are shown, not the inaccuracies or the timestamp.
     */
    @Override
    public String toString()
    {
        return String
                .format("(F=[%s, %s, %s], M=[%s, %s, %s])", MathUtils.format(this._force.getX()),
                        MathUtils.format(this._force.getY()), MathUtils.format(this._force.getZ()),
                        MathUtils.format(this._torque.getX()), MathUtils.format(this._torque.getY()),
                        MathUtils.format(this._torque.getZ()));

    }
}
