package com.quatelor.roboticsAPI.uiModel.userKeys;

/**
 * The state an LED of the UserKey shows.
 */
public enum UserKeyLED
{
	/**
	 * ERROR is a state the LED shows, alongside ON and OFF.
	 */
	ON, OFF, ERROR
}
