package com.quatelor.roboticsAPI.deviceModel;

/**
 * Temperature sensor interface.
 * 
 */
public interface ILbrTemperatureSensor {

	/**
	 * Returns the temperature data.
	 * The data includes the temperatures of
	 * all LBR iiwa joints and power-driver systems.
	 * 
	 * @return the temperature data.
	 */
	LbrTemperatureData getTemperatures();
}
