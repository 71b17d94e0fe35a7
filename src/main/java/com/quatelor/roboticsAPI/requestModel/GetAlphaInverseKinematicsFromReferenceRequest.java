/*
 * Carries the inputs of an inverse kinematics query for one robot: the target frame, the alpha
 * angle, and the joint position used to pick the nearest solution. The answer arrives through
 * setResult as a JointPosition.
 */
package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;

/**
 * Computes the joint position of a robot for a frame and an alpha angle, choosing the solution nearest to a
 * reference joint position.
 */
public class GetAlphaInverseKinematicsFromReferenceRequest extends AbstractDeviceRequest<JointPosition>
{
    private final AbstractFrame _frame;
    private final JointPosition _correspondingJoints;
    private final double _alphaAngle;

    public GetAlphaInverseKinematicsFromReferenceRequest(final Robot robot, final AbstractFrame frame,
            final JointPosition correspondingJoints, final double alphaAngle)
    {
        // The base constructor throws IllegalArgumentException when the robot is null. The other
        // arguments are not checked.
        super(robot);
        _frame = frame;
        _correspondingJoints = correspondingJoints;
        _alphaAngle = alphaAngle;
    }

    @Override
    public Robot getDevice()
    {
        // The cast always holds, because the only constructor takes a Robot.
        return (Robot) super.getDevice();
    }

    public AbstractFrame getFrame()
    {
        return _frame;
    }

    public JointPosition getCorrespondingJoints()
    {
        return _correspondingJoints;
    }

    public double getAlphaAngle()
    {
        return _alphaAngle;
    }
}
