package com.quatelor.roboticsAPI.uiModel.userKeys;

/**
 * The size of an LED of the UserKey.
 */
public enum UserKeyLEDSize
{
	/**
	 * Only one size exists, so every LED uses it.
	 */
	NORMAL
}
