package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.device.common.PoseInformation;

public interface IPoseInformationProvider {
    /**
     * Returns the pose information provided by the implementing device.
     */
    PoseInformation requestPoseInformation();
}
