package com.quatelor.roboticsAPI.controllerModel.sunrise;

/**
 * Marker only; it has no members.
 */
public interface ISunriseDevice {
  // currently nothing is needed in this interface,
  // it only serves as marker for the setter methods
  // setMotionEnabled(), setDrivesReady() and setSafetyState()
}
