package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.JointEnum;

/**
 * Reads the state of the torque sensor of one joint.
 */
public class GetTorqueStateRequest extends AbstractDeviceRequest<GetTorqueStateRequest.ETorqueState>
{
    /**
     * State of a torque sensor.
     */
    public enum ETorqueState
    {
        OK, NOT_OK;

        /**
         * @param state
         *        state code sent by the controller, 0 for a sensor in order
         * @return the state of the code
         */
        public static ETorqueState getTorqueStateFromInt(final int state)
        {
            // Any nonzero code, negative ones included, counts as NOT_OK. For example, 0 gives OK,
            // while 3 or -1 gives NOT_OK.
            return state == 0 ? OK : NOT_OK;
        }
    }

    /**
     * Selects which joint's sensor is read.
     */
    private final JointEnum _jointIndex;

    public GetTorqueStateRequest(final Device device, final JointEnum jointIndex)
    {
        super(device);
        _jointIndex = jointIndex;
    }

    public JointEnum getJointIndex()
    {
        return _jointIndex;
    }

    public void setTorqueState(final ETorqueState state)
    {
        setResult(state);
    }
}
