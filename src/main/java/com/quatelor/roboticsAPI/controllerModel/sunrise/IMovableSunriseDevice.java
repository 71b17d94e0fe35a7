package com.quatelor.roboticsAPI.controllerModel.sunrise;

/**
 * Simulation setters for devices that can move; they have effect only where the device state is
 * simulated.
 */
public interface IMovableSunriseDevice extends ISunriseDevice {
    /**
     * Simulates a continuous change in the state of the device's ready signal so that {@link Device#isReady()} returns <code>true</code> if
     * ready is <code>true</code> or <code>false</code> if ready is false.
     * 
     * @param ready
     *            Indicates whether the drives are ready or not.
     */
    public void setDrivesReady(boolean ready);
  
    /**
     * Simulates a continuous change in the state of the device's safety state.
     * 
     * @param safetyState
     *            the safety state
     */
    public void setSafetyState(SunriseSafetyState safetyState);
  
    /**
     * Simulates a continuous change in the state of the device's motion state so that {@link Device#isMotionEnabled} returns
     * <code>true</code> if motion is enabled or <code>false</code> if motion is forbidden.
     * 
     * @param motionEnabled
     *            Indicates whether the motion is enabled or not.
     */
    public void setMotionEnabled(boolean motionEnabled);
}
