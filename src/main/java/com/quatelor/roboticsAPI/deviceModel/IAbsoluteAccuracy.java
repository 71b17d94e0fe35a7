package com.quatelor.roboticsAPI.deviceModel;

/**
 * Capability interface that lets callers ask a robot whether absolute accuracy is switched on.
 */
public interface IAbsoluteAccuracy
{
    /**
     * determines if absolute accuracy is enabled.
     * 
     * @return <b>true</b> if absolute accuracy is enabled for this robot.
     */
    public boolean isAbsoluteAccuracyEnabled();
}
