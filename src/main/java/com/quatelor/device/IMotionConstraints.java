package com.quatelor.device;

/**
 * Joint constraints come back as arrays with one entry per joint, so their length follows the
 * device's joint count. The Cartesian limits refer to the TCP and carry the unit stated on each
 * method. No unit is stated here for the joint arrays.
 */
public interface IMotionConstraints
{

    /**
     * Returns an array with the current constraints of the given motion device, one entry for each joint.
     * 
     * @return array with the current maximum joint speed constraints of the given motion device
     */
    public double[] getMaxJointSpeed();

    /**
     * Returns an array with the current constraints of the given motion device, one entry for each joint.
     * 
     * @return array with the current maximum joint acceleration constraints of the given motion device
     */
    public double[] getMaxJointAcceleration();

    /**
     * Returns an array with the current constraints of the given motion device, one entry for each joint.
     * 
     * @return array with the current maximum joint jerk constraints of the given motion device
     */
    public double[] getMaxJointJerk();

    /**
     * Returns the maximum translation speed of the tool center point (TCP).
     * <p>
     * <b>Unit:</b> m/s
     * 
     * @return the maximum translation speed of the TCP
     */
    public double getMaxCartesianTranslationSpeed();

    /**
     * Returns the maximum rotation speed of the TCP.
     * <p>
     * <b>Unit:</b> rad/s
     * 
     * @return the maximum rotation speed of the TCP
     */
    public double getMaxCartesianRotationSpeed();

    /**
     * Returns the maximum Cartesian translation acceleration of the TCP.
     * <p>
     * <b>Unit:</b> m/s^2
     * 
     * @return maximum Cartesian translation acceleration of the TCP
     */
    public double getMaxCartesianTranslationAcceleration();

    /**
     * Returns the maximum Cartesian rotation acceleration of the TCP.
     * <p>
     * <b>Unit:</b> rad/s^2
     * 
     * @return maximum Cartesian rotation acceleration of the TCP
     */
    public double getMaxCartesianRotationAcceleration();

    /**
     * Returns the maximum Cartesian translation jerk of the TCP.
     * <p>
     * <b>Unit:</b> m/s^3
     * 
     * @return maximum Cartesian translation jerk of the TCP
     */
    public double getMaxCartesianTranslationJerk();

    /**
     * Returns the maximum Cartesian rotation jerk of the TCP.
     * <p>
     * <b>Unit:</b> rad/s^3
     * 
     * @return maximum Cartesian rotation jerk of the TCP
     */
    public double getMaxCartesianRotationJerk();

}
