package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;

/**
 * The pose of a robot at one moment: its joint position, the flange transformation that follows
 * from it and the redundancy that goes with it.
 */
public class Pose
{
    private final JointPosition _jointPosition;
    private final ITransformation _transformation;
    private final IRedundancyCollection _redundancy;

    /**
     * @param jointPosition
     *            the joint position
     * @param transformation
     *            the transformation of the flange (may be <code>null</code>)
     * @param redundancy
     *            the redundancy information (may be <code>null</code>)
     */
    public Pose(final JointPosition jointPosition, final ITransformation transformation,
            final IRedundancyCollection redundancy)
    {
        // Nothing is checked or copied. JointPosition is mutable, so later changes made by the
        // caller show through this pose.
        _jointPosition = jointPosition;
        _transformation = transformation;
        _redundancy = redundancy;
    }

    public JointPosition getJointPosition()
    {
        return _jointPosition;
    }

    public ITransformation getTransformation()
    {
        return _transformation;
    }

    public IRedundancyCollection getRedundancy()
    {
        return _redundancy;
    }
}
