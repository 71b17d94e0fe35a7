package com.quatelor.roboticsAPI.uiModel;

import com.quatelor.threading.IDisposable;

/**
 * This is the base class for all other application UI implementations.
 * 
 * 
 */
public abstract class AbstractApplicationUI implements IApplicationUI, IDisposable
{

	/**
	 * Cancels a currently shown UI dialog if there is any.
	 * 
	 * @param info
	 *            String which provides useful information about the element that controls or calls
	 *            the {@link IApplicationUI}'s dialog.
	 */
	public abstract void cancelCurrentDialog(String info);

	/**
	 * Cancels a currently shown UI dialog if there is any. This method core functionality is
	 * provided by {@link AbstractApplicationUI#cancelCurrentDialog(String)}.
	 */
	@Override
	public void dispose()
	{
		// Disposing cancels any open dialog so a blocked caller is released instead of waiting on
		// a UI that is going away.
		cancelCurrentDialog("Application UI is being disposed");
	}

	/**
	 * Checks if all dialog parameters are valid.
	 * 
	 * @param type
	 *            defines an image that is displayed in the dialog
	 * @param captionText
	 *            the caption text
	 * @param dialogText
	 *            the dialog text
	 * @param buttons
	 *            the dialog buttons
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code type = null}
	 * @throws IllegalArgumentException
	 *             if {@code captionText = null}
	 * @throws IllegalArgumentException
	 *             if {@code dialogText = null} or empty
	 * @throws IllegalArgumentException
	 *             if {@code buttons = null}
	 * @throws IllegalArgumentException
	 *             if {@code buttons} is an empty array
	 * @throws IllegalArgumentException
	 *             if there are more than 12 buttons defined
	 * @throws IllegalArgumentException
	 *             if there is any button with an empty name
	 */
	protected void checkDialogParams(final ApplicationDialogType type, final String captionText,
			final String dialogText, final String... buttons)
	{
		// Checks run buttons first, then texts, then type, so when several arguments are invalid
		// the button error is the one reported.
		checkDialogButtons(buttons);
		checkDialogText(captionText, dialogText);
		checkTypeNotNull(type);
	}

	/**
	 * Checks if all buttons are valid.
	 * 
	 * @param buttons
	 *            the dialog buttons
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code buttons = null}
	 * @throws IllegalArgumentException
	 *             if {@code buttons} is an empty array
	 * @throws IllegalArgumentException
	 *             if there are more than 12 buttons defined
	 * @throws IllegalArgumentException
	 *             if there is any button with an empty name
	 */
	private void checkDialogButtons(String... buttons)
	{
		// Upper limit on dialog buttons; counts 1 to 12 are accepted.
		final int maxButtons = 12;

		if (buttons == null)
		{
			throw new IllegalArgumentException("buttons is null");
		}
		else if (buttons.length == 0)
		{
			throw new IllegalArgumentException("There are no dialog buttons defined");
		}
		else if (buttons.length > maxButtons)
		{
			throw new IllegalArgumentException("Allowed number of buttons exceeded");
		}
		else
		{
			for (String button : buttons)
			{
				// A null entry in the array is not caught here and raises NullPointerException
				// instead of IllegalArgumentException; blank but non-empty names such as a single
				// space pass.
				if (button.isEmpty())
				{
					throw new IllegalArgumentException("button text is empty");
				}
			}
		}
	}

	/**
	 * Checks if all dialog text parts are valid.
	 * 
	 * @param captionText
	 *            the caption text
	 * @param dialogText
	 *            the dialog text
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code captionText = null}
	 * @throws IllegalArgumentException
	 *             if {@code dialogText = null} or empty
	 */
	private void checkDialogText(final String captionText, final String dialogText)
	{

		// captionText may be empty; only dialogText must be non-empty.
		if (captionText == null)
		{
			throw new IllegalArgumentException("captionText is null");
		}
		else if (dialogText == null)
		{
			throw new IllegalArgumentException("dialogText is null");
		}
		else if (dialogText.isEmpty())
		{
			throw new IllegalArgumentException("dialogText is empty");
		}
	}

	/**
	 * Checks if the given type is not null.
	 * 
	 * @param type
	 *            defines an image that is displayed in the dialog
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code type = null}
	 */
	private void checkTypeNotNull(final ApplicationDialogType type)
	{
		if (type == null)
		{
			throw new IllegalArgumentException("type is null");
		}
	}
}
