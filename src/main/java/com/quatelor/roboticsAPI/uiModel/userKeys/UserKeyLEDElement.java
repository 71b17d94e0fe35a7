package com.quatelor.roboticsAPI.uiModel.userKeys;

/**
 * Used to configure UserKeys. This class represents an LED element of the UserKey, which is used by
 * <code>setElement()</code> to display the UserKey element on a specific position of the UserKey.
 * 
 * 
 */
public class UserKeyLEDElement extends UserKeyElement
{
	/**
	 * LED element which should be set on the UserKey (ON / OFF / ERROR).
	 */
	private final UserKeyLED _led;

	/**
	 * Size of the LED element, which should be set on the UserKey
	 */
	private final UserKeyLEDSize _ledSize;

	/**
	 * Constructs an UserKey LED element.
	 * 
	 * @param position
	 *            specifies a position on the UserKey for the LED.
	 * @param led
	 *            specifies the LED (ON / OFF / ERROR).
	 * @param size
	 *            specifies the LED size. If set to {@code null} the default {@code NORMAL} is
	 *            used.
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code position = null}.
	 * @throws IllegalArgumentException
	 *             if {@code led = null}.
	 */
	public UserKeyLEDElement(UserKeyAlignment position, UserKeyLED led, UserKeyLEDSize size)
	{
		// The position check in the superclass runs first, so a null position is reported before a
		// null LED.
		super(position);
		// The LED state is required; unlike size, there is no default.
		if (led == null)
		{
			throw new IllegalArgumentException("led is null");
		}
		_led = led;
		// A null size falls back to NORMAL, so getLedSize never returns null.
		_ledSize = size != null ? size : UserKeyLEDSize.NORMAL;
	}

	/**
	 * Returns the LED state.
	 * 
	 * @return the LED
	 */
	public UserKeyLED getLed()
	{
		return _led;
	}

	/**
	 * Returns the LED size.
	 * 
	 * @return the LED size
	 */
	public UserKeyLEDSize getLedSize()
	{
		return _ledSize;
	}
}
