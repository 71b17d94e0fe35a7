package com.quatelor.roboticsAPI.uiModel.userKeys;

/**
 * The position of an element on the UserKey.
 */
public enum UserKeyAlignment
{
	/**
	 * The three positions on the key, from left to right.
	 */
	LEFT, MIDDLE, RIGHT
}
