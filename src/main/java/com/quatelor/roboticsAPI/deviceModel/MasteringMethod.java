package com.quatelor.roboticsAPI.deviceModel;

/**
 * The ways a joint can be mastered: by hand, automatically, or with the electronic mastering
 * device (EMD).
 */
public enum MasteringMethod
{
    /**
     * These are plain constants; no conversion from a controller code exists here.
     */
    MANUAL, AUTOMATIC, EMD
}
