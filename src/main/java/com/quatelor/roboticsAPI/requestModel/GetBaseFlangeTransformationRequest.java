package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;

/**
 * Reads the current transformation from the base to the flange of a robot.
 */
public class GetBaseFlangeTransformationRequest extends AbstractDeviceRequest<Transformation>
{
    public GetBaseFlangeTransformationRequest(final Robot robot)
    {
        super(robot);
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
}
