package com.quatelor.roboticsAPI.controllerModel.sunrise;

/**
 * Defines a KUKA Sunrise Tools.
 *
 * @see SunriseTools
 *
 */
public interface ISunriseTools {

  void startTrace(double time);

  void stopTrace();

  void acknowledgeError();

  /**
   * Acts on all realtime systems at once, not on a single SPR.
   */
  void killAllSPRsOnRealtimeSystems();

  double getProcessorLoad();

}
