/*
 * Holds an inverse kinematics request: the target transformation and a reference joint position
 * are fixed at construction and read back by the handler performing it, which stores the resulting
 * JointPosition as the answer.
 */
package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

/**
 * Computes the joint position of a robot for a transformation, choosing the solution nearest to a reference joint
 * position.
 */
public class GetInverseKinematicsFromReferenceRequest extends AbstractDeviceRequest<JointPosition>
{
    private final ITransformation _transformation;
    /**
     * This is the reference joint position, not the result.
     */
    private final JointPosition _correspondingJoints;

    public GetInverseKinematicsFromReferenceRequest(final Robot robot, final ITransformation transformation,
            final JointPosition correspondingJoints)
    {
        super(robot);
        _transformation = transformation;
        _correspondingJoints = correspondingJoints;
    }

    /**
     * The cast holds because the only constructor accepts a Robot.
     */
    @Override
    public Robot getDevice()
    {
        return (Robot) super.getDevice();
    }

    public ITransformation getTransformation()
    {
        return _transformation;
    }

    public JointPosition getCorrespondingJoints()
    {
        return _correspondingJoints;
    }
}
