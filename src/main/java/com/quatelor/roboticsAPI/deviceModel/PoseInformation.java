/*
 * Pairs the measured (current) and commanded Pose of a robot, both fixed at construction. The
 * second constructor builds both poses from their parts. Every other getter reads from one of the
 * two stored poses, so its values always match the Pose objects returned.
 */
package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;

/**
 * The measured (current) and the commanded {@link Pose} of a robot, read in one request.
 */
public class PoseInformation
{
    private final Pose _currentPose;
    private final Pose _commandedPose;

    public PoseInformation(final Pose currentPose, final Pose commandedPose)
    {
        _currentPose = currentPose;
        _commandedPose = commandedPose;
    }

    /**
     * The parts come in the order transformation, redundancy, joint position, while Pose takes the
     * joint position first. The first three arguments form the current pose and the last three the
     * commanded pose.
     */
    public PoseInformation(final ITransformation currentTransformation,
            final IRedundancyCollection currentRedundancy, final JointPosition currentJointPosition,
            final ITransformation commandedTransformation, final IRedundancyCollection commandedRedundancy,
            final JointPosition commandedJointPosition)
    {
        this(new Pose(currentJointPosition, currentTransformation, currentRedundancy),
                new Pose(commandedJointPosition, commandedTransformation, commandedRedundancy));
    }

    public Pose getCurrentPose()
    {
        return _currentPose;
    }

    public Pose getCommandedPose()
    {
        return _commandedPose;
    }

    /**
     * The part getters dereference the stored pose, so a null pose given to the first constructor
     * makes them throw NullPointerException. The transformation and redundancy they return may
     * themselves be null.
     */
    public JointPosition getCurrentJointPosition()
    {
        return _currentPose.getJointPosition();
    }

    public JointPosition getCommandedJointPosition()
    {
        return _commandedPose.getJointPosition();
    }

    public ITransformation getCurrentTransformation()
    {
        return _currentPose.getTransformation();
    }

    public ITransformation getCommandedTransformation()
    {
        return _commandedPose.getTransformation();
    }

    public IRedundancyCollection getCurrentRedundancy()
    {
        return _currentPose.getRedundancy();
    }

    public IRedundancyCollection getCommandedRedundancy()
    {
        return _commandedPose.getRedundancy();
    }
}
