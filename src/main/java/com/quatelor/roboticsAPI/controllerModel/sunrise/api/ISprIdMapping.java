package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * Resolves an SPR object to the id it has at runtime.
 */
public interface ISprIdMapping {

  /**
   * returns the runtime id of a given SPR
   * 
   * @param spr
   *          - SPR which id should be resolved
   * 
   * @return the unique runtime id of the given SPR
   */
  public long getRuntimeId(final SPR spr);

}
