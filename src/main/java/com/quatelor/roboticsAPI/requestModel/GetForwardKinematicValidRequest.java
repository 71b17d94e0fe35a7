package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.Frame;

/**
 * Computes the flange frame of a robot at a joint position, with its redundancy information.
 */
public class GetForwardKinematicValidRequest extends AbstractDeviceRequest<Frame>
{
    /**
     * The joint position the flange frame is computed for, stored as the caller passed it.
     */
    private final JointPosition _joints;

    public GetForwardKinematicValidRequest(final Robot robot, final JointPosition joints)
    {
        super(robot);
        _joints = joints;
    }

    /**
     * The constructor hands only a Robot to the base class, which is why this cast is expected to
     * hold.
     */
    @Override
    public Robot getDevice()
    {
        return (Robot) super.getDevice();
    }

    public JointPosition getJoints()
    {
        return _joints;
    }
}
