package com.quatelor.roboticsAPI.uiModel;

/**
 * User Interface specific for the application.
 * 
 * 
 */
public interface IApplicationUI extends ITaskUI
{
	/**
	 * Display modal Dialog inside the Smart-Pad to get response from user, if there is already an
	 * other modal dialog the method is blocked until the other dialog is closed.
	 * 
	 * @param type
	 *            type of dialog, defines which image is shown in the dialog.
	 * @param dialogText
	 *            text shown in dialog
	 * @param buttons
	 *            buttons to press to finish dialog and continue the program
	 * @return Returns index of pressed button.
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code type = null}
	 * @throws IllegalArgumentException
	 *             if {@code dialogText = null}
	 * @throws IllegalArgumentException
	 *             if {@code buttons = null}
	 * @throws IllegalArgumentException
	 *             if {@code buttons} is an empty array
	 * @throws IllegalArgumentException
	 *             if there are more than 12 buttons defined
	 * @throws IllegalArgumentException
	 *             if there is any button with an empty name
	 * 
	 */
	int displayModalDialog(ApplicationDialogType type, String dialogText, String... buttons);
}
