package com.quatelor.roboticsAPI.uiModel;

import com.quatelor.roboticsAPI.uiModel.userKeys.IUserKeyBar;

/**
 * This is the root interface for all other task UI interfaces and represents the main entry to use
 * task UI functions.
 * 
 * 
 */
public interface ITaskUI
{

	/**
	 * Creates a UserKey-Bar with the specified name. If a UserKey-Bar with the specified name is
	 * already created it throws an exception.
	 * 
	 * @param name
	 *            the name of the UserKey-Bar should be created with.
	 * 
	 * @return the UserKey-Bar with the specified name.
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code name = null}
	 * @throws IllegalArgumentException
	 *             if {@code name} is a blank string
	 * @throws UserKeyException
	 *             if {@code name} is blank string or already used.
	 */
	IUserKeyBar createUserKeyBar(String name);

	/**
	 * Returns the {@link IUserKeyBar} with the provided name if available.
	 * 
	 * @param name
	 *            the name of the {@link IUserKeyBar} that should be returned.
	 * 
	 * @return the {@link IUserKeyBar} with the provided name or null if no {@link IUserKeyBar} with
	 *         the name is found.
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code name = null}.
	 * @throws IllegalArgumentException
	 *             if {@code name} is a blank String.
	 */
	IUserKeyBar getUserKeyBar(String name);
}
