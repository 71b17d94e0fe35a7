/*
 * Supplies PoseInformation on demand through a single request method.
 */
package com.quatelor.roboticsAPI.deviceModel;

public interface IPoseInformationProvider {
    PoseInformation requestPoseInformation();
}
