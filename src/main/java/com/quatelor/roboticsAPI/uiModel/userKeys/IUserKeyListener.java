package com.quatelor.roboticsAPI.uiModel.userKeys;

/**
 * The listener interface for receiving events from a UserKey. The listener object created from that
 * class is then registered with a UserKey using the {@link IUserKey#addKeyListener(IUserKeyListener)}
 * method. When the UserKey event occurs, that object's {@link #onKeyEvent(IUserKey, UserKeyEvent)}
 * method is invoked.
 * <p>
 * <b>Being informed about user input in a continuous robot program is an important feature of a
 * robot control. We strongly encourage you to evaluate the user keys. Do not forget to add proper
 * safety notes in the design of your program.</b>
 * 
 * 
 */
public interface IUserKeyListener
{

	/**
	 * Handles the UserKey events.
	 * 
	 * @param userKey
	 *            the user key which fired the event
	 * @param event
	 *            the {@code UserKeyEvent}
	 */
	void onKeyEvent(IUserKey userKey, UserKeyEvent event);

}
