package com.quatelor.roboticsAPI.uiModel.userKeys;

/**
 * Possible user key events. Note that there may be differences between a software pause and a safety
 * pause on the smartPAD.
 * 
 * 
 */
public enum UserKeyEvent
{
	/**
	 * The UserKey was released. The event with this type is fired when an UserKey was released.
	 */
	KEY_UP,

	/**
	 * The UserKey was pressed. The event with this type is fired when an UserKey was pressed.
	 * <p>
	 * The event type can be pressed even while the underlying program is paused using a safety
	 * pause or a software pause or during motion planning (i.e. during a motion statement, softMove
	 * or asynchronous motion).
	 */
	KEY_DOWN,

	/**
	 * The first UserKey of a jog key was released. The event with this type is fired when the first
	 * UserKey of a jog key was released.
	 * <p>
	 * The event type can not be pressed if the robot is moving (i.e. during a motion statement,
	 * softMove or asynchronous motion).
	 */
	FIRST_KEY_UP,

	/**
	 * The first UserKey of a jog key was pressed. The event with this type is fired when the first
	 * UserKey of a jog key was pressed.
	 * <p>
	 * The event type can be pressed even while the underlying program is paused using a safety
	 * pause or a software pause. The first user key can not be pressed if the robot is moving (i.e.
	 * during a motion statement, softMove or asynchronous motion).
	 */
	FIRST_KEY_DOWN,

	/**
	 * The second UserKey of a jog key was released. The event with this type is fired when the
	 * second UserKey of a jog key was released.
	 * <p>
	 * The event type can not be pressed if the robot is moving (i.e. during a motion statement,
	 * softMove or asynchronous motion).
	 */
	SECOND_KEY_UP,

	/**
	 * The second UserKey of a jog key was pressed. The event with this type is fired when the second
	 * UserKey of a jog key was pressed.
	 * <p>
	 * The event type can be pressed even while the underlying program is paused using a safety
	 * pause or a software pause. The second user key can not be pressed if the robot is moving
	 * (i.e. during a motion statement, softMove or asynchronous motion).
	 */
	SECOND_KEY_DOWN
}
