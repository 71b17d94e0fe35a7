package com.quatelor.device;

import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

/**
 * Container class for external force and torque.
 * 
 */
public final class ForceData
{
    /**
     * The four vectors are final and assigned once; they are stored as passed in, and the
     * constructor makes no copy of them.
     */
    private final Vector _force;
    private final Vector _torque;
    private final Vector _forceInaccuracy;
    private final Vector _torqueInaccuracy;

    /**
     * Creates ForceData object with external forces and torques.
     * 
     * @param force
     *            force vector in Newton, must not be null
     * @param torque
     *            torque vector in Newton*m, must not be null
     * @param forceInaccuracy
     *            force inaccuracy in Newton
     * @param torqueInaccuracy
     *            torque inaccuracy in Newton*m
     * @throws IllegalArgumentException
     *             if force, torque, forceInaccuracy or torqueInaccuracy is null
     */
    public ForceData(Vector force, Vector torque, Vector forceInaccuracy, Vector torqueInaccuracy)
    {
        // All null checks run before any field is assigned, so no partly built object can exist.
        // Torque is checked first, so if several arguments are null the "torque is null" message
        // is the one reported.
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

        _force = force;
        _torque = torque;
        _forceInaccuracy = forceInaccuracy;
        _torqueInaccuracy = torqueInaccuracy;
    }

    /**
     * Checks the force inaccuracy against the given tolerance.
     * 
     * @param vMaxN
     *            maximum allowed absolute value for the elements of the force inaccuracy vector in Newton. Must be >= 0.
     * @return true if all elements of the force inaccuracy vector have an absolute value <= vMaxN, false otherwise
     * @throws IllegalArgumentException
     *             if vMaxN is negative
     */
    public boolean isForceValid(double vMaxN)
    {
        // A negative tolerance is rejected outright because an absolute value can never be below
        // it, so every check would fail.
        if (vMaxN < 0.0)
        {
            throw new IllegalArgumentException("Tolerance must not be negative.");
        }

        // Each component is compared strictly, so a component equal to the tolerance still passes.
        // For example, an inaccuracy of (0.5, -2.0, 1.0) is valid for vMaxN 2.0 and invalid for
        // 1.9. The first component over the limit ends the check.
        if (Math.abs(_forceInaccuracy.getX()) > vMaxN)
        {
            return false;
        }

        if (Math.abs(_forceInaccuracy.getY()) > vMaxN)
        {
            return false;
        }

        if (Math.abs(_forceInaccuracy.getZ()) > vMaxN)
        {
            return false;
        }

        return true;
    }

    /**
     * Checks the torque inaccuracy against the given tolerance.
     * 
     * @param vMaxNm
     *            maximum allowed absolute value for the elements of the torque inaccuracy vector in Newton*m. Must be >= 0.
     * @return true if all elements of the torque inaccuracy vector have an absolute value <= vMaxNm, false otherwise
     * @throws IllegalArgumentException
     *             if vMaxNm is negative
     */
    public boolean isTorqueValid(double vMaxNm)
    {
        if (vMaxNm < 0.0)
        {
            throw new IllegalArgumentException("Tolerance must not be negative.");
        }

        // This follows the same rule as the force check. For example, a torque inaccuracy of (0.1,
        // 0.3, -0.2) is valid for vMaxNm 0.3 and invalid for 0.25.
        if (Math.abs(_torqueInaccuracy.getX()) > vMaxNm)
        {
            return false;
        }

        if (Math.abs(_torqueInaccuracy.getY()) > vMaxNm)
        {
            return false;
        }

        if (Math.abs(_torqueInaccuracy.getZ()) > vMaxNm)
        {
            return false;
        }

        return true;
    }

    /**
     * Returns the force vector.
     * 
     * @return the force vector
     */
    public Vector getForce()
    {
        return _force;
    }

    /**
     * Returns the torque vector.
     * 
     * @return the torque vector
     */
    public Vector getTorque()
    {
        return _torque;
    }

    /**
     * Returns the force inaccuracy vector.
     * 
     * @return the force inaccuracy vector
     */
    public Vector getForceInaccuracy()
    {
        return _forceInaccuracy;
    }

    /**
     * Returns the torque inaccuracy vector.
     * 
     * @return the torque inaccuracy vector
     */
    public Vector getTorqueInaccuracy()
    {
        return _torqueInaccuracy;
    }

    /**
     * @see Object#toString()
     * @return a formated string representation of this object containing the values of forces and torques
     */
    @Override
    public String toString()
    {
        // Only force and torque are printed; the inaccuracy vectors are left out. Every component
        // uses the default number format from MathUtils.
        return String.format(
                "(F=[%s, %s, %s], M=[%s, %s, %s])",
                MathUtils.getDefaultNumberFormat().format(_force.getX()),
                MathUtils.getDefaultNumberFormat().format(_force.getY()),
                MathUtils.getDefaultNumberFormat().format(_force.getZ()),

                MathUtils.getDefaultNumberFormat().format(_torque.getX()),
                MathUtils.getDefaultNumberFormat().format(_torque.getY()),
                MathUtils.getDefaultNumberFormat().format(_torque.getZ()));
    }

}
