package com.quatelor.roboticsAPI.uiModel.userKeys;

/**
 * Used to configure UserKeys. This class represents an element of the UserKey which is used by
 * <code>setElement()</code> to display the UserKey element on a specific position of the UserKey.
 * 
 * 
 */
public abstract class UserKeyElement
{
	/**
	 * The position of the element on the UserKey.
	 */
	private final UserKeyAlignment _position;

	/**
	 * Constructs an UserKey element.
	 * 
	 * @param position
	 *            specifies a position on the UserKey for the element.
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code position = null}.
	 */
	protected UserKeyElement(final UserKeyAlignment position)
	{
		// Position is mandatory and immutable; setElement relies on it to keep one element per
		// alignment.
		if (position == null)
		{
			throw new IllegalArgumentException("position is null");
		}
		_position = position;
	}

	/**
	 * Returns the position of this element.
	 * 
	 * @return the position
	 */
	public UserKeyAlignment getPosition()
	{
		return _position;
	}
}
