package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

/**
 * Class holding external force and torque data calculated by the force sensor inside the robot.
 * <p>
 * Note, that the {@link #getForce()} and the {@link #getTorque()} parts use the same data, but
 * express different physically meanings:
 * <ul>
 * <li>The {@link #getForce()} part measures the <b>external net force</b> acting on robot, flange
 * and tool. The Force is measured in the {@link World} frame. This means, that the force is
 * independent from the current orientation of the robot.</li>
 * <li>The {@link #getTorque()} part represents the <b>torque, acting on the flange</b>, in an
 * orientation in the Center of Compliance (CoCo) frame, which is moving relative to the flange if
 * the robot is moving.</li>
 * </ul>
 * <p>
 * Because the force data is only measured if a robot joint actually moves, the inaccuracy values
 * represent how much the <i>current</i> force and torque components of the external force may
 * deviate from the force specified by <i>this</i> object.
 * 
 */
public final class ForceData
{

    private final Vector _force;
    private final Vector _torque;
    private final Vector _forceInaccuracy;
    private final Vector _torqueInaccuracy;


    /**
     * Constructor.
     * Creates a new ForceData object with the given data.
     * 
     * @param frc
     *            the force part
     * @param trq
     *            the torque part
     * @param frcInaccuracy
     *            inaccuracy of the force part
     * @param trqInaccuracy
     *            inaccuracy of the torque part
     */
    public ForceData(Vector frc, Vector trq, Vector frcInaccuracy, Vector trqInaccuracy)
    {
        super();
        // All four vectors are required; the checks run torque first, so with several nulls the
        // torque message is the one reported.
        if (trq == null)
        {
            throw new IllegalArgumentException("torque is null");
        }
        if (frc == null)
        {
            throw new IllegalArgumentException("force is null");
        }
        if (frcInaccuracy == null)
        {
            throw new IllegalArgumentException("forceInaccuracy is null");
        }
        if (trqInaccuracy == null)
        {
            throw new IllegalArgumentException("torqueInaccuracy is null");
        }
        // The vectors are stored without copying, so this object is only as immutable as the
        // Vector instances passed in.
        this._force = frc;
        this._torque = trq;
        this._forceInaccuracy = frcInaccuracy;
        this._torqueInaccuracy = trqInaccuracy;
    }


    /**
     * Returns <b>true</b> if the force components of the inaccuracy have to be less in each
     * dimension than the given threshold.
     * <p>
     * For the <i>forceInaccuracy</i> part all three Cartesian directions (in the
     * {@link World}-Coordinate) have to achieve the given accuracy level.
     * 
     * @param threshold the maximum deviation allowed for the force values
     * @return <b>true</b> if all Cartesian directions achieve the given level of accuracy,
     *         <b>false</b> otherwise.
     * 
     * @throws IllegalArgumentException if <b>threshold</b> is negative
     */
    public boolean isForceValid(double threshold)
    {
        // A negative threshold is rejected before any component is read; a threshold of zero
        // passes only when every inaccuracy component is exactly zero.
        if (threshold < 0)
        {
            throw new IllegalArgumentException("Tolerance must not be negative.");
        }
        // Absolute values are compared, so a component of -3 fails a threshold of 2 just like +3
        // would, while a component equal to the threshold still passes.
        if (Math.abs(_forceInaccuracy.getX()) > threshold)
        {
            return false;
        }
        if (Math.abs(_forceInaccuracy.getY()) > threshold)
        {
            return false;
        }
        if (Math.abs(_forceInaccuracy.getZ()) > threshold)
        {
            return false;
        }
        return true;
    }


    /**
     * True if the torque components of the inaccuracy have to be less in each dimension than the
     * given threshold.
     * <p>
     * For the <i>torqueInaccuracy</i> part all three Cartesian directions (in the
     * {@link World}-Coordinate) have to achieve the given accuracy level.
     * 
     * @param threshold the maximum deviation allowed for the torque values
     * @return <b>true</b> if all Cartesian directions achieve the given level of accuracy,
     *         <b>false</b> otherwise.
     * 
     * @throws IllegalArgumentException if <b>threshold</b> is negative
     */
    public boolean isTorqueValid(double threshold)
    {
        // Same rule as isForceValid: negative thresholds throw, and a threshold of zero accepts
        // only an exact zero in every component.
        if (threshold < 0)
        {
            throw new IllegalArgumentException("Tolerance must not be negative.");
        }
        // Each axis is tested on its magnitude; any single axis above the threshold makes the
        // whole torque invalid.
        if (Math.abs(_torqueInaccuracy.getX()) > threshold)
        {
            return false;
        }
        if (Math.abs(_torqueInaccuracy.getY()) > threshold)
        {
            return false;
        }
        if (Math.abs(_torqueInaccuracy.getZ()) > threshold)
        {
            return false;
        }
        return true;
    }


    /**
     * Returns the force part.
     * 
     * @return the force part.
     */
    public Vector getForce()
    {
        return _force;
    }


    /**
     * Returns the torque part.
     * 
     * @return the torque part.
     */
    public Vector getTorque()
    {
        return _torque;
    }


    /**
     * Returns the inaccuracy of the force part. Each Cartesian direction of the force vector has a
     * percentage share on the accuracy.
     * 
     * @return the inaccuracy of the force part.
     */
    public Vector getForceInaccuracy()
    {
        return _forceInaccuracy;
    }


    /**
     * Returns the inaccuracy of the torque. Each Cartesian direction of the torque has a percentage
     * share on the accuracy.
     * 
     * @return the inaccuracy of the torque part.
     */
    public Vector getTorqueInaccuracy()
    {
        return _torqueInaccuracy;
    }
    
    @Override
    public String toString()
    {
        // Only force and torque values are printed; the inaccuracy vectors do not appear in the
        // text.
        return String.format("(F=[%s, %s, %s], M=[%s, %s, %s])", 
                MathUtils.getDefaultNumberFormat().format(_force.getX()),
                MathUtils.getDefaultNumberFormat().format(_force.getY()),
                MathUtils.getDefaultNumberFormat().format(_force.getZ()),
                MathUtils.getDefaultNumberFormat().format(_torque.getX()),
                MathUtils.getDefaultNumberFormat().format(_torque.getY()),
                MathUtils.getDefaultNumberFormat().format(_torque.getZ()));
    }
}
