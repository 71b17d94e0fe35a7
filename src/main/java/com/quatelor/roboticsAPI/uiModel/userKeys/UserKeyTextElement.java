package com.quatelor.roboticsAPI.uiModel.userKeys;

import com.quatelor.util.CommonUtil;

/**
 * Used to configure UserKeys. This class represents a text element of the UserKey, which is used by
 * <code>setElement()</code> to later display the UserKey element on a specific position of the
 * UserKey.
 * 
 * 
 */
public class UserKeyTextElement extends UserKeyElement
{

	/**
	 * The text displayed on the UserKey.
	 */
	private final String _text;

	/**
	 * Constructs the UserKey text element.
	 * 
	 * @param position
	 *            specifies a position on the UserKey for the text.
	 * @param text
	 *            The text to be displayed on UserKey.
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code position = null}.
	 * @throws IllegalArgumentException
	 *             if {@code text = null}.
	 * @throws IllegalArgumentException
	 *             if {@code text} is an empty string.
	 */
	public UserKeyTextElement(UserKeyAlignment position, String text)
	{
		// Position is validated before the text, so with both invalid the position error wins.
		super(position);

		// Rejects both null and empty text with the same message; whitespace-only text is not
		// rejected here, unlike IUserKey.setText.
		if (CommonUtil.isNullOrEmpty(text))
		{
			throw new IllegalArgumentException("text is null");
		}

		_text = text;
	}

	/**
	 * Returns the text.
	 * 
	 * @return the text
	 */
	public String getText()
	{
		return _text;
	}
}
