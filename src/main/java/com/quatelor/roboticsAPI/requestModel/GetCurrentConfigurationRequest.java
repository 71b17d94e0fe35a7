/*
 * Holds the request for a robot's pose, with a flag fixed at construction that the handler reads
 * through includeCartesianPosition; the answer is stored as a PoseInformation.
 */
package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.deviceModel.PoseInformation;
import com.quatelor.roboticsAPI.deviceModel.Robot;

/**
 * Reads the measured and commanded position of a robot.
 */
public class GetCurrentConfigurationRequest extends AbstractDeviceRequest<PoseInformation>
{
    private final boolean _includeCartesianPosition;

    public GetCurrentConfigurationRequest(final Robot robot, final boolean includeCartesianPosition)
    {
        super(robot);
        _includeCartesianPosition = includeCartesianPosition;
    }

    /**
     * The cast holds because the only constructor accepts a Robot.
     */
    @Override
    public Robot getDevice()
    {
        return (Robot) super.getDevice();
    }

    public boolean includeCartesianPosition()
    {
        return _includeCartesianPosition;
    }
}
