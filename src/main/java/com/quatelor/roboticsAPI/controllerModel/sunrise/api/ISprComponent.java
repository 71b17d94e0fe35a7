package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * Common view of an SPR part: owning SPR, instance name and name.
 */
public interface ISprComponent {

  /**
   * @return The SPR in which this component is used
   */
  SPR getSPR();

  /**
   * @return The instance name of the component
   */
  String getInstanceName();

  /**
   * @return The name of the component
   */
  String getName();
}
