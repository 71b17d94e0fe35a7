package com.quatelor.roboticsAPI.uiModel.userKeys;

/**
 * The UserKey-Bar is a Java-Object to represent the UserKey-Bar with its UserKeys. It is possible
 * to equip the UserKey-Bar with different UserKeys like a normal UserKey, a double UserKey, etc. To
 * construct a UserKey on the UserKey-Bar specific listeners can be attached to get informed about
 * user events.
 * 
 * 
 */
public interface IUserKeyBar
{

	/**
	 * Returns the name of the UserKey-Bar, which was defined at the creation time of the
	 * UserKey-Bar. This method returns the non empty name of a UserKey-Bar.
	 * 
	 * @return The name of the UserKey-Bar
	 */
	String getName();

	/**
	 * Add a normal UserKey to the specified slot. Returns a UserKey with the attributes as
	 * specified in this method call. If the specified slot is already used then an exception is
	 * thrown.
	 * 
	 * @param slot
	 *            The slot of the UserKey, a number in a range of 1-9 is valid
	 * @param userKeyListener
	 *            the UserKeyListener of the UserKey
	 * @param isCritical
	 *            If true the key is handled as a critical user key
	 * 
	 * @return returns the build UserKey
	 * 
	 * @throws IllegalArgumentException
	 *             Parameter userKeyListener must not be null
	 * @throws UserKeyException
	 *             if the slot is not a valid slot, invalid values are all slots which are not
	 *             between 1 and 9 for a smart pad or between 1 and 5 for IONIO/IMOControl, or if
	 *             {@code createdUserKeyBar.publish()} was already successfully called
	 */
	IUserKey addUserKey(int slot, IUserKeyListener userKeyListener, boolean isCritical);

	/**
	 * Add a UserKey to the specified slot. Returns a customized UserKey with the attributes as
	 * specified in this method call. If the specified slot is already used then an exception is
	 * thrown.
	 * 
	 * @param slot
	 *            The slot of the UserKey, a number in a range of 1-9 is valid
	 * @param userKeyListener
	 *            the UserKeyListener of the UserKey
	 * @param isCritical
	 *            If true the key is handled as a critical user key
	 * @param elements
	 *            the elements (ex.: LEDs, text) that can be added to the UserKey
	 * 
	 * @return returns the build UserKey
	 * 
	 * @throws IllegalArgumentException
	 *             Parameter userKeyListener must not be null
	 * @throws UserKeyException
	 *             if the slot is not a valid slot, invalid values are all slots which are not
	 *             between 1 and 9 for a smart pad or between 1 and 5 for IONIO/IMOControl, or if
	 *             {@code createdUserKeyBar.publish()} was already successfully called
	 */
	IUserKey addUserKey(int slot, IUserKeyListener userKeyListener, boolean isCritical,
			UserKeyElement... elements);

	/**
	 * Add a Double UserKey to the specified slot. Returns a UserKey with the attributes as
	 * specified in this method call. If the specified slot is already used then an exception is
	 * thrown.
	 * <p>
	 * <b>Double UserKeys take two slots on the UserKey-Bar, the specified slot and the one above
	 * it.</b>
	 * 
	 * @param slot
	 *            The slot of the UserKey, a slot number in a range of 1-8 is valid.
	 * @param userKeyListener
	 *            the UserKeyListener of the UserKey
	 * @param isCritical
	 *            If true the key is handled as a critical user key
	 * 
	 * @return returns the build UserKey
	 * 
	 * @throws IllegalArgumentException
	 *             Parameter userKeyListener must not be null
	 * @throws UserKeyException
	 *             if the slot is not a valid slot, invalid values are all slots which are not
	 *             between 1 and 8 for a smart pad or between 1 and 4 for IONIO/IMOControl, or if
	 *             {@code createdUserKeyBar.publish()} was already successfully called
	 */
	IUserKey addDoubleUserKey(int slot, IUserKeyListener userKeyListener, boolean isCritical);

	/**
	 * Add a customized Double UserKey to the specified slot. Returns a UserKey with the attributes
	 * as specified in this method call. If the specified slot is already used then an exception is
	 * thrown.
	 * <p>
	 * <b>Double UserKeys take two slots on the UserKey-Bar, the specified slot and the one above
	 * it.</b>
	 * 
	 * @param slot
	 *            The slot of the UserKey, a slot number in a range of 1-8 is valid.
	 * @param userKeyListener
	 *            the UserKeyListener of the UserKey
	 * @param isCritical
	 *            If true the key is handled as a critical user key
	 * 
	 * @param elements
	 *            the elements (ex.: LEDs, text) that can be added to the UserKey
	 * 
	 * @return returns the build UserKey
	 * 
	 * @throws IllegalArgumentException
	 *             Parameter userKeyListener must not be null
	 * @throws UserKeyException
	 *             if the slot is not a valid slot, invalid values are all slots which are not
	 *             between 1 and 8 for a smart pad or between 1 and 4 for IONIO/IMOControl, or if
	 *             {@code createdUserKeyBar.publish()} was already successfully called
	 */
	IUserKey addDoubleUserKey(int slot, IUserKeyListener userKeyListener, boolean isCritical,
			UserKeyElement... elements);

	/**
	 * Returns the {@link IUserKey} at the specified slot of the UserKey-Bar. If there is no
	 * UserKey, {@code null} is returned.
	 * 
	 * @param slot
	 *            The slot of the UserKey
	 * @return the UserKey with the specified slot
	 */
	IUserKey getUserKey(int slot);

	/**
	 * Publishes the UserKey-Bar. After this operation has finished successfully no further
	 * UserKey-Bar changes can be done via this API. <br>
	 * <br>
	 * <b>This method should be called only if you are sure that all configuration changes for this
	 * UserKey-Bar are already done!</b>
	 * 
	 * @throws UserKeyException
	 *             if the UserKey-Bar instance was already published.
	 * @throws UserKeyException
	 *             if cannot publish UserKeyBars during the Initialization phase of the platform.
	 * @throws UserKeyException
	 *             if cannot publish UserKeyBars during the startup phase of the platform.
	 */
	void publish();

	/**
	 * @return {@code true} if the UserKey Bar is published, {@code false} otherwise
	 */
	boolean isPublished();

}
