/*
 * Builds a text spline command for a module created as "Spline_EINS", with fixed parameters, the
 * robot's name and joint count, two inports and two outports. The constructor opens the buffer
 * with a BEGIN SPLINE line. Each addSplineSegment call appends one CRLF-terminated segment line,
 * and onSerialization closes the text with END and stores all of it as the SplCmd parameter.
 * Segment velocity and acceleration are fractions scaled by limits read once from
 * RoboticsAPIDefaults when the class is initialized, while jerk is always the full limit. Segments
 * must be added before serialization, because text appended afterwards lies after END and is not
 * in the stored parameter.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * This module wraps the Spline_EINS module, which generates joint spline
 * blocks out of a series of points passed through the command parameter.
 * The actual time is used to update the commanded position.
 *
 */
public class JointSplineModule extends Module
{
    /**
     * These limits are read once, when the class is initialized. The (Double) cast makes a
     * parameter of another type fail with ClassCastException at that point, and a null value fails
     * on unboxing.
     */
    private final static double MAX_RAD_SEC_VELOCITY = (Double) RoboticsAPIDefaults.getRequiredParameter("MAX_RAD_SEC_VELOCITY");
    private final static double MAX_RAD_SEC_ACCELERATION = (Double) RoboticsAPIDefaults
            .getRequiredParameter("MAX_RAD_SEC_ACCELERATION");
    /**
     * The jerk limit is written unscaled into every segment.
     */
    private final static double MAX_RAD_SEC_JERK = (Double) RoboticsAPIDefaults.getRequiredParameter("MAX_RAD_SEC_JERK");

    private final InPort _timeInport;

    private final InPort _startPositionInport;

    private final OutPort _jointOutport;

    private final OutPort _tCurrRelOutport;

    /**
     * The constructor, addSplineSegment and onSerialization all append to this one buffer in call
     * order. It starts with a capacity of 2000 characters and grows as segments are added.
     */
    private final StringBuilder _splineString = new StringBuilder(2000);

    /**
     * Constructor of the module
     *
     * @param robot
     *            on which the spline operates
     */
    public JointSplineModule(final Robot robot)
    {
        super("Spline_EINS");
        addParameter("SplType", 1);
        addParameter("DeltaOv", 0.003);
        addParameter("Debug", 0);
        addParameter("PlanningType", 1);
        addParameter("DeviceName", robot.getName());

        // MaxAx follows the robot's joint count, while each segment line still writes seven joint
        // values whatever that count is.
        addParameter("MaxAx", robot.getJointCount());

        _startPositionInport = addInPort("axisQStart");
        _timeInport = addInPort("time");
        _jointOutport = addOutPort("axisQCmd");
        _tCurrRelOutport = addOutPort("deltaTimeCur");
        // This opening line comes first, so every segment line and the final END follow it.
        _splineString.append("BEGIN SPLINE\r\n");
    }

    /**
     * Will take the given arguments to add a joint block to the serialized
     * spline. The velocity, acceleration and destination is used to serialize
     * all relevant parameters to the spline command. The destination argument
     * can be an array with a length of at most 7; missing values are filled
     * with 0.
     *
     * @param velocityIn
     *            the new joint velocity of the joint segment
     * @param accelerationIn
     *            the new acceleration of the joint segment
     * @param isRelative
     *            should the spline use relative joint positions
     * @param destination
     *            the new destination point for the joint segment
     */
    public void addSplineSegment(final double velocityIn, final double accelerationIn, final boolean isRelative, final double[] destination)
    {
        // Both inputs are fractions of the configured maxima. For example, velocityIn 0.5 with a
        // MAX_RAD_SEC_VELOCITY of 2.0 writes 1.0 into every velocity field of the segment.
        double velocity = velocityIn;
        double acceleration = accelerationIn;
        velocity *= MAX_RAD_SEC_VELOCITY;
        acceleration *= MAX_RAD_SEC_ACCELERATION;
        double jerk = MAX_RAD_SEC_JERK;

        // The destination is padded or rejected before any text is written, so an array that is
        // too long leaves the buffer unchanged.
        double[] joints = fillUp7(destination);

        _splineString.append("SPLTYPE=");
        // Relative segments are marked with 10 and absolute ones with 0.
        _splineString.append(isRelative ? 10 : 0);
        // X to B are always 0.0 and C receives joints[2]. With destination {a, b, c} the line
        // reads C=c, E1=a, E2=b, and E3 to E6 are 0.0.
        _splineString.append(", X=0.0, Y=0.0, Z=0.0, A=0.0, B=0.0, C=");
        _splineString.append(joints[2]);
        _splineString.append(", E1=");
        _splineString.append(joints[0]);
        _splineString.append(", E2=");
        _splineString.append(joints[1]);
        _splineString.append(", E3=");
        _splineString.append(joints[3]);
        _splineString.append(", E4=");
        _splineString.append(joints[4]);
        _splineString.append(", E5=");
        _splineString.append(joints[5]);
        _splineString.append(", E6=");
        _splineString.append(joints[6]);

        // One string form of the scaled velocity is reused for the CP, ORI and E1 to E6 fields,
        // and again later for VELAX4 to VELAX6.
        String toAppend = String.valueOf(velocity);
        _splineString.append(", VELCP=");
        _splineString.append(toAppend);
        _splineString.append(", VELORI=");
        _splineString.append(toAppend);

        _splineString.append(", VELE1=");
        _splineString.append(toAppend);
        _splineString.append(", VELE2=");
        _splineString.append(toAppend);
        _splineString.append(", VELE3=");
        _splineString.append(toAppend);
        _splineString.append(", VELE4=");
        _splineString.append(toAppend);
        _splineString.append(", VELE5=");
        _splineString.append(toAppend);
        _splineString.append(", VELE6=");
        _splineString.append(toAppend);

        // The acceleration string is shared in the same way, including ACCAX4 to ACCAX6 further
        // down.
        toAppend = String.valueOf(acceleration);
        _splineString.append(", ACCCP=");
        _splineString.append(toAppend);
        _splineString.append(", ACCORI=");
        _splineString.append(toAppend);

        _splineString.append(", ACCE1=");
        _splineString.append(toAppend);
        _splineString.append(", ACCE2=");
        _splineString.append(toAppend);
        _splineString.append(", ACCE3=");
        _splineString.append(toAppend);
        _splineString.append(", ACCE4=");
        _splineString.append(toAppend);
        _splineString.append(", ACCE5=");
        _splineString.append(toAppend);
        _splineString.append(", ACCE6=");
        _splineString.append(toAppend);

        toAppend = String.valueOf(jerk);
        _splineString.append(", JERKCP=");
        _splineString.append(toAppend);
        _splineString.append(", JERKORI=");
        _splineString.append(toAppend);

        _splineString.append(", JERKE1=");
        _splineString.append(toAppend);
        _splineString.append(", JERKE2=");
        _splineString.append(toAppend);
        _splineString.append(", JERKE3=");
        _splineString.append(toAppend);
        _splineString.append(", JERKE4=");
        _splineString.append(toAppend);
        _splineString.append(", JERKE5=");
        _splineString.append(toAppend);
        _splineString.append(", JERKE6=");
        _splineString.append(toAppend);

        _splineString.append(", ORIBEW=1");

        toAppend = String.valueOf(velocity);
        _splineString.append(", VELAX4=");
        _splineString.append(toAppend);
        _splineString.append(", VELAX5=");
        _splineString.append(toAppend);
        _splineString.append(", VELAX6=");
        _splineString.append(toAppend);

        toAppend = String.valueOf(acceleration);
        _splineString.append(", ACCAX4=");
        _splineString.append(toAppend);
        _splineString.append(", ACCAX5=");
        _splineString.append(toAppend);
        _splineString.append(", ACCAX6=");
        _splineString.append(toAppend);
        // CRLF ends the segment, so each block sits on its own line between BEGIN SPLINE and END.
        _splineString.append("\r\n");
    }

    /**
     * Always returns seven values. Longer input throws IllegalArgumentException. Shorter input is
     * copied into a new zero-filled array, so a length of 6 gives 0.0 at index 6. Exactly seven
     * returns the caller's own array.
     */
    private double[] fillUp7(final double[] joints)
    {
        if (joints.length > 7)
        {
            throw new IllegalArgumentException(
                    "Right now only joint values less than 7 are supported for joint spline: " + joints.length);
        }
        else if (joints.length < 7)
        {
            double[] newJoints = new double[7];
            System.arraycopy(joints, 0, newJoints, 0, joints.length);
            return newJoints;
        }
        else
            return joints;
    }

    /**
     * Appends END and passes the whole buffer, from BEGIN SPLINE through END, as the SplCmd
     * parameter.
     */
    @Override
    protected void onSerialization()
    {
        _splineString.append("END\r\n");
        this.addParameter("SplCmd", _splineString.toString());
    }

    public OutPort getJointOutport()
    {
        return _jointOutport;
    }

    /**
     * Despite the getter name, this returns the outport added as deltaTimeCur.
     */
    public OutPort getCurrRelOutport()
    {
        return _tCurrRelOutport;
    }

    public InPort getTimeInport()
    {
        return _timeInport;
    }

    /**
     * Returns the inport added as axisQStart.
     */
    public InPort getStartPositionInport()
    {
        return _startPositionInport;
    }
}
