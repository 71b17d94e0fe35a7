package com.quatelor.roboticsAPI.uiModel.userKeys;

/**
 * Provides the user key definitions.
 * 
 *
 */
public interface IUserKey
{
    /**
     * Sets the critical text of the UserKey. When the key is pressed the critical text will be
     * shown to the user. The critical text is automatically added for newly created critical
     * UserKeys. This method allows changing the critical text afterwards.
     * 
     * @param criticalText
     *            the critical text. {@code null} leads to an empty string used for the critical
     *            text. If {@code criticalText} is blank (consists of only whitespaces, tabulators
     *            etc.), the SmartHMI displays the default text.
     */
    void setCriticalText(String criticalText);

    /**
     * Returns the critical text of the UserKey. If the key is not a critical user key the returned
     * text is also not displayed to the user. Returns a default text, if no text was set
     * explicitly.
     * 
     * @return critical text returned by UserKey.
     */
    String getCriticalText();

    /**
     * Returns {@code true}, if the UserKey is a critical UserKey, i.e. it was created via
     * {@link IUserKeyBar#addUserKey(int, com.quatelor.roboticsAPI.uiModel.userKeys.IUserKeyListener, boolean)
     * IUserKeyBar.addUserKey(int, IUserKeyListener, boolean)} or
     * {@link IUserKeyBar#addUserKey(int, com.quatelor.roboticsAPI.uiModel.userKeys.IUserKeyListener, boolean, UserKeyElement...)
     * IUserKeyBar.addUserKey(int, IUserKeyListener, boolean, UserKeyElement...)} with
     * {@code isCritical} set to {@code true}. Otherwise the method returns {@code false}.
     * 
     * @return {@code true}, if the UserKey is a critical UserKey
     */
    boolean isCritical();

    /**
     * The slot of the UserKey on the UserKeyBar. Every UserKey is placed in a specific slot on a
     * column of the UserKeyBar. Returns the slot represented by this UserKey. The slot depends on
     * the UserKeyLayout. For IMO and IONIO the slot range is 1-5, for SmartPad it is 1-9.
     * 
     * @return the slot of the UserKey on the UserKeyBar
     */
    int getSlot();

    /**
     * Returns {@code true}, if the jog key represents two keys, otherwise return {@code false}.
     * 
     * @return {@code true}, if the jog key represents two keys, otherwise return {@code false}
     */
    boolean isDoubleKey();

    /**
     * Registers a UserKeyListener for the UserKey. UserKeyListener are executed every time an event
     * {@link UserKeyEvent} is fired.
     * 
     * @param userKeyListener
     *            The listener to add to the UserKey
     * 
     * @throws IllegalArgumentException
     *             if {@code listener = null}
     */
    void addKeyListener(IUserKeyListener userKeyListener);

    /**
     * Removes the UserKeyListener from the UserKey.
     * 
     * @param userKeyListener
     *            The UserKeyListener to remove
     */
    void removeKeyListener(IUserKeyListener userKeyListener);

    /**
     * Sets if the UserKey is enabled or disabled. If the UserKey is disabled the UserKey is
     * displayed as disabled and does not invoke {@link IUserKeyListener#onKeyEvent(IUserKey, UserKeyEvent)
     * IUserKeyListener.onKeyEvent(IUserKey, UserKeyEvent)}.
     * 
     * @param enabled
     *            Enable/Disable the UserKey
     */
    void setEnabled(boolean enabled);

    /**
     * Indicates if the UserKey is enabled. By default any key is enabled.
     * 
     * @return {@code true}, if the UserKey is enabled
     */
    boolean isEnabled();

    /**
     * Sets a text in a specified position. This method allows to set a text to a specified position
     * (left / middle / right) of the UserKey.
     * 
     * @param alignment
     *            the position where the text should be set
     * @param text
     *            the text to be displayed
     * 
     * @throws IllegalArgumentException
     *             if {@code alignment} is {@code null}
     * @throws IllegalArgumentException
     *             if {@code text} is {@code null}
     * @throws IllegalArgumentException
     *             if {@code text} is an empty string
     * @throws IllegalArgumentException
     *             if {@code text} consists of only whitespaces, tabulators etc.
     */
    void setText(UserKeyAlignment alignment, String text);

    /**
     * Sets an LED in a specified position. This method allows to set an
     * {@link UserKeyLED ON/OFF/ERROR} LED in a specified position (left / middle / right) of the
     * UserKey.
     * 
     * @param alignment
     *            the position where the LED should be set
     * @param color
     *            the colors can be set ON / OFF / ERROR
     * @param ledSize
     *            defines the LED size, if this parameter is {@code null}, the system uses the
     *            normal LED size
     * 
     * @throws IllegalArgumentException
     *             if {@code alignment} is {@code null}
     * @throws IllegalArgumentException
     *             if {@code color} is {@code null}
     */
    void setLED(UserKeyAlignment alignment, UserKeyLED color, UserKeyLEDSize ledSize);

    /**
     * Sets an element of the UserKey. Elements can be a {@link UserKeyTextElement text} or a
     * {@link UserKeyLEDElement LED}. If this method is used to set an element, any previously
     * configured element in the respective {@link UserKeyElement#getPosition() alignment} is
     * removed.
     * 
     * @param elements
     *            the elements. If {@code elements} is {@code null} then all currently configured
     *            elements are removed.
     * 
     * @throws IllegalArgumentException
     *             if any {@link UserKeyElement#getPosition() alignment} is not unique
     */
    void setElement(UserKeyElement... elements);

    /**
     * Returns the element that is assigned to the given {@link UserKeyAlignment alignment}
     * 
     * @param alignment
     *            the alignment of the element to retrieve
     * 
     * @throws IllegalArgumentException
     *             if {@code alignment} is {@code null}
     * 
     * @return the element that is assigned to the given alignment or {@code null} if there is no
     *         element assigned to this alignment.
     */
    UserKeyElement getElement(UserKeyAlignment alignment);

    /**
     * Removes and returns the element that is assigned to the given {@link UserKeyAlignment
     * alignment}
     * 
     * @param alignment
     *            the alignment of the element to remove
     * 
     * @throws IllegalArgumentException
     *             if {@code alignment} is {@code null}
     * 
     * @return the element that is removed from the given alignment or {@code null} if there was no
     *         element assigned to this alignment.
     */
    UserKeyElement removeElement(UserKeyAlignment alignment);
}
