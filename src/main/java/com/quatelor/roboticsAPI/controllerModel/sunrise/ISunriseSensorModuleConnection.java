/*
 * Declares a sensor module connection: its activity state, a connection check, an identifier, and
 * ports for current and expected sensor values.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * Interface specifying sensor module ssr/spr interactions.
 *
 * @see SensorModuleConnection
 *
 */
public interface ISunriseSensorModuleConnection {

  boolean isActive();

  Object verifyConnection();

  String getIdentifier();

  OutPort getCurrentSensorValuePort();

  OutPort getExpectedSensorValuePort();

}
