package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;

/**
 * Computes the joint position of a robot for a frame and the redundancy information the frame holds for the
 * robot.
 */
public class GetInverseKinematicsFromFrameAndRedundancyRequest extends AbstractDeviceRequest<JointPosition>
{
    /**
     * The frame gives both the target and the robot's redundancy information, so no reference
     * joint position is needed to pick a solution.
     */
    private final AbstractFrame _frame;

    public GetInverseKinematicsFromFrameAndRedundancyRequest(final Robot robot, final AbstractFrame frame)
    {
        super(robot);
        _frame = frame;
    }

    @Override
    public Robot getDevice()
    {
        return (Robot) super.getDevice();
    }

    public AbstractFrame getFrame()
    {
        return _frame;
    }
}
