package com.quatelor.roboticsAPI.deviceModel;

/**
 * The mastering actions whose source (application or HMI) is logged.
 */
public enum MasteringAction
{
    /**
     * No controller code is attached to these constants, unlike MasteringDeviceState.
     */
    MASTER_POSITION, UNMASTER_POSITION, LEARN_TOOL_OFFSET, CHECK_MASTERING
}
