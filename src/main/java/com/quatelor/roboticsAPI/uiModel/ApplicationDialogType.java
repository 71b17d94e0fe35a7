package com.quatelor.roboticsAPI.uiModel;

/**
 * The type of a dialog, which defines the image shown in it.
 */
public enum ApplicationDialogType
{
	/**
	 * Only the image shown in the dialog depends on this type.
	 */
	INFORMATION, QUESTION, WARNING, ERROR
}
